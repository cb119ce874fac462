/*
 * Keeps the mapping from HPQC ids to qTest ids in KeyValueRepository, fronted by a Guava loading
 * cache, plus a separate in-memory cache from user names to emails. Keys are built as
 * "project-type-id", and the shorter overloads pass an empty project, giving "-type-id". Lookups
 * go through the cache, whose loader reads the store and throws ValueNotFoundException on a miss,
 * which findQTestId turns into null. postConstruct has to run before any call because both caches
 * are static fields assigned there, and every BeforeImportEvent wipes the stored mappings and the
 * id cache.
 */
package com.peltetia.qtest.migrate.hpqc.common.repository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.peltetia.qtest.migrate.common.exceptions.ValueNotFoundException;
import com.peltetia.qtest.migrate.common.repository.KeyValueRepository;
import com.peltetia.qtest.migrate.common.util.JsonUtils;
import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.hpqc.common.model.MapHpqcQTest;
import com.peltetia.qtest.migrate.hpqc.importz.project.event.BeforeImportEvent;
import com.peltetia.qtest.migrate.hpqc.importz.project.service.ImportUserToProjectService;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Repository;

@Repository
public class MapHpqcQTestRepository implements ApplicationListener<BeforeImportEvent> {

    private static final Logger LOG = LogUtil.getLogger();

    /**
     * Static, so every instance shares one cache; entries expire 15 minutes after their last
     * access and are then reloaded from the store on the next lookup.
     */
    private static LoadingCache<String, Long> cache;
    /**
     * Built without expiry, and reset does not clear it, so entries stay for the life of the
     * process.
     */
    private static LoadingCache<String, String> userEmailCache;

    @Autowired
    private KeyValueRepository keyValueRepository;

    @Autowired
    private ApplicationContext applicationContext;


    @PostConstruct
    private void postConstruct() {
    	userEmailCache = CacheBuilder.newBuilder()
                .build(new CacheLoader<String, String>() {
					@Override
					public String load(String userName) throws Exception {
						// The service is fetched from the context at each load instead of being
						// injected as a field.
						ImportUserToProjectService importUserToProjectService = applicationContext.getBean(ImportUserToProjectService.class);
						String email = importUserToProjectService.findEmailByUsername(userName);
						// A Guava loader may not return null, so an unknown email is cached as "",
						// which also means a user without an email is looked up only once.
						return email == null ? "" : email;
					}
				});
        cache = CacheBuilder.newBuilder()
                .expireAfterAccess(15, TimeUnit.MINUTES)
                .build(new CacheLoader<String,Long>() {
                    @Override
                    public Long load(String key) throws Exception {
                        MapHpqcQTest mapHpqcQTest = keyValueRepository.findValueById(key, MapHpqcQTest.class);
                        if(mapHpqcQTest == null){
                            throw new ValueNotFoundException("Cannot load value for key " + key);
                        }
                        return mapHpqcQTest.getQtestId();
                    }
                });
    }


    public void saveToUserEmailMap(String userName, String email) {
    	userEmailCache.put(userName, email);
    }

    public String getEmailOfUser(String userName) throws IOException, ExecutionException{
    	try {
        	String email = userEmailCache.get(userName);
        	if(email == null || email.isEmpty()) {
        		return "";
        	}else {
        		return email;
        	}
		} catch (Exception ee) {
			// Every failure, including a loader error, is logged and answered with "", so the
			// declared checked exceptions never escape this method.
			LOG.warn("Got ExecutionException when get email of user: . "+ "Using default user" + userName, ee);
    		return "";
		}
    }

    /**
     * Stores the mapping between an HPQC id and its qTest id, replacing any existing mapping,
     * and puts it into the guava cache.
     */
    public void save(String hpqcProjectId, String objectType, String hpqcId, long qTestId) throws JsonProcessingException {
        String id = buildId(hpqcProjectId, objectType, hpqcId);
        try {
            // cache.get loads from the store; when no mapping exists, the loader throws and the
            // outer catch logs at debug, so a new id goes straight to the write below. When a
            // mapping does exist, the stored record is deleted first, and a failed delete is only
            // warned about before saving.
            if (cache.get(id) != null) {
                try {
                    keyValueRepository.deleteById(id, hpqcProjectId);
                } catch (Exception e) {
                    LOG.warn("Failed to delete exists id: {}", id, e);
                }
            }

        } catch (Exception e) {
            LOG.debug("Value not found", e);
        }
        MapHpqcQTest mapHpqcQTest = new MapHpqcQTest();
        mapHpqcQTest.setId(id);
        mapHpqcQTest.setQtestId(qTestId);

        keyValueRepository.saveValue(mapHpqcQTest, hpqcProjectId);
        // The cache is updated after the store write, so later lookups return the new qTest id
        // without reloading.
        cache.put(id, qTestId);
    }

    /**
     * Keys the record by the qTest id and stores the object as JSON in its data field. Unlike
     * save, it removes no earlier record and leaves the id cache untouched.
     */
    public void saveQtest(String hpqcProjectId, String objectType, Long qTestId, Object o) throws JsonProcessingException {
        String id = buildId(hpqcProjectId, objectType, qTestId.toString());
        MapHpqcQTest mapHpqcQTest = new MapHpqcQTest();
        mapHpqcQTest.setId(id);
        mapHpqcQTest.setQtestId(qTestId);
        mapHpqcQTest.setData(JsonUtils.toJson(o));

        keyValueRepository.saveValue(mapHpqcQTest, hpqcProjectId);

    }

    public Object findQTest(String hpqcProjectId, String objectType, Long qtestId, Class clazz) throws Exception{
        try {
            String id = buildId(hpqcProjectId, objectType, qtestId.toString());
            // Reads the store directly, bypassing the id cache, and deserializes the stored JSON
            // into clazz; a missing record gives null.
            MapHpqcQTest mapHpqcQTest = keyValueRepository.findValueById(id, MapHpqcQTest.class);
            if(mapHpqcQTest == null){
                return null;
            }
            return JsonUtils.fromJson(mapHpqcQTest.getData(), clazz);
        }catch (UncheckedExecutionException e){
            Throwable cause = e.getCause();
            if(cause instanceof ValueNotFoundException){
                return null;
            }
            throw e;
        }
    }

    private String buildId(String hpqcProjectId, String objectType, String hpqcId){
        // For example, project "12", type "TEST" and id "345" give "12-TEST-345", and an empty
        // project gives "-TEST-345".
        return hpqcProjectId + "-" + objectType +  "-" +  hpqcId;
    }

    /**
     * Looks up the qTest id mapped to the given HPQC id, or null when no mapping is stored.
     */
    public Long findQTestId(String hpqcProjectId, String objectType, String hpqcId)
            throws IOException, ExecutionException {
        String id = buildId(hpqcProjectId, objectType, hpqcId);
        try{
            // A miss runs the loader; when it throws ValueNotFoundException, Guava wraps it, and
            // the catch below unwraps it into null.
            return cache.get(id);
        }catch (UncheckedExecutionException e){
            Throwable cause = e.getCause();
            if(cause instanceof ValueNotFoundException){
                return null;
            }
            // Any other loader failure, such as a store error, is rethrown to the caller.
            throw e;
        }
    }


    public Long findQTestId(String hpqcProjectId, String objectType, Object hpqcId)
            throws IOException, ExecutionException {
        // String.valueOf makes an Integer 7 and a Long 7 produce the same key, "…-7", while a null
        // id becomes the text "null".
        return findQTestId(hpqcProjectId, objectType, String.valueOf(hpqcId));
    }

    @Override
    public void onApplicationEvent(BeforeImportEvent event) {
        reset();
    }

    private void reset() {
        // Remove all stored id mappings
        keyValueRepository.deleteProjectValuesByType(MapHpqcQTest.class);
        // Cleared after the store deletion so that no cached qTest id outlives its deleted record.
        cache.invalidateAll();
    }

    public void save(String hpqcProjectId, String objectType, long hpqcId, long qTestId) throws JsonProcessingException {
        save(hpqcProjectId,objectType,String.valueOf(hpqcId),qTestId);
    }

    public void save(String type,String hpqcId,long qTestId) throws JsonProcessingException {
        // An empty project id builds keys of the form "-type-id", which the short findQTestId
        // overloads build in the same way.
        save("",type,hpqcId,qTestId);
    }

    public void save(String type,long hpqcId,long qTestId) throws JsonProcessingException {
        save("",type,String.valueOf(hpqcId),qTestId);


    }
    public Long findQTestId(String type,String hpqcId)  throws IOException, ExecutionException {
        return findQTestId("",type,hpqcId);
    }
    public Long findQTestId(String type,long hpqcId)  throws IOException, ExecutionException {
        return findQTestId("",type,String.valueOf(hpqcId));
    }
}
