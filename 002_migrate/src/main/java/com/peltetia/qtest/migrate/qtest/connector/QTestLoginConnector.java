/*
 * Obtains and checks OAuth access tokens for qTest. Tokens come from a Guava LoadingCache built in
 * afterPropertiesSet, whose loader posts the config's username and password to the token endpoint
 * and prefixes the result with "bearer ". testConnection reads a token through
 * getAuthenticationToken and confirms it against the status endpoint. resolveQTestConfig builds a
 * config for a mapped author email, keeps it only when testConnection succeeds, and otherwise
 * returns the default config.
 */
package com.peltetia.qtest.migrate.qtest.connector;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.peltetia.qtest.migrate.common.exceptions.AuthenticateException;
import com.peltetia.qtest.migrate.common.model.ResponseEntity;
import com.peltetia.qtest.migrate.common.util.JsonUtils;
import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.common.util.RestUtils;
import com.peltetia.qtest.migrate.common.util.Strings;
import com.peltetia.qtest.migrate.hpqc.common.repository.MapHpqcQTestRepository;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.connector.model.AuthResponse;
import com.peltetia.qtest.migrate.qtest.connector.model.AuthStatus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class QTestLoginConnector implements InitializingBean {

    private static final Logger LOG = LogUtil.getLogger();
    /**
     * Holds up to 100 tokens keyed by QTestConfig instances, each dropped five minutes after it
     * was loaded; lookups depend on that class's equals and hashCode.
     */
    private LoadingCache<QTestConfig, String> ACCESS_TOKEN_CACHE;

    @Autowired
    private MapHpqcQTestRepository mapHpqcQTestRepository;

    @Override
    public void afterPropertiesSet() throws Exception {
        CacheLoader<QTestConfig, String> cacheLoader = new CacheLoader<QTestConfig, String>() {
            @Override
            public String load(QTestConfig qTestConfig) throws Exception {
                // A null return here makes the cache throw instead of storing an entry, and
                // getAuthenticationToken turns that into a null token.
                return getAccessToken(qTestConfig);
            }
        };
        ACCESS_TOKEN_CACHE = CacheBuilder.newBuilder()
                .maximumSize(100)
                .expireAfterWrite(5, TimeUnit.MINUTES)
                .build(cacheLoader);
    }

    public boolean testConnection(QTestConfig config) {
        try {
            String token = getAuthenticationToken(config);
            // getAuthenticationToken returns null on any load failure, so null here means the
            // login itself failed.
            if (null == token) {
                LOG.error("Cannot connect to qTest due to token is empty, server:{}, user:{}",
                        config.getServerUrl(), config.getUsername());
                return false;
            }

            AuthStatus authStatus = oauthStatus(config.getServerUrl(), token);
            // The token already starts with "bearer ", which getBearerToken keeps unchanged; a
            // non-200 status throws, lands in the catch and gives false.
            return authStatus != null;
        } catch (Exception e) {
            LOG.error("Cannot connect to qTest", e);
            return false;
        }
    }

    public String getAuthenticationToken(QTestConfig qTestConfig) throws ExecutionException {
        try {
            String accessToken = ACCESS_TOKEN_CACHE.get(qTestConfig);
            if (!StringUtils.isEmpty(accessToken)) {
                return accessToken;
            } else {
                LOG.info("Access token is empty, refresh ACCESS_TOKEN_CACHE.");
                ACCESS_TOKEN_CACHE.invalidateAll();
                return getAuthenticationToken(qTestConfig);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private String getAccessToken(QTestConfig qTestConfig) {
        LOG.info("Get access token from {}, user {}, {}", qTestConfig.getServerUrl(), qTestConfig.getUsername(),
                ACCESS_TOKEN_CACHE);
        try {
            AuthResponse response = oauthAuthenticate(qTestConfig.getServerUrl(), qTestConfig.getUsername(),
                    qTestConfig.getPassword());
            LOG.debug("Access token received");
            // The stored value carries the scheme, so an access token abc becomes "bearer abc",
            // ready for an Authorization header.
            return "bearer " + response.getAccessToken();
        } catch (Exception e) {
            // Only the message is logged and null is returned, so the cache load fails for this
            // key and nothing is stored.
            LOG.error("Got error: {}", e.getMessage());
        }
        return null;
    }

    public static AuthResponse oauthAuthenticate(String qTestEndPoint, String user, String password)
            throws AuthenticateException {
        String url = String.format("%s/oauth/token", qTestEndPoint);
        Map<String, String> headers = new HashMap<String, String>();
        // The client is authenticated by this Basic header, while the user's credentials travel in
        // the form body under the OAuth password grant.
        headers.put(HttpHeaders.AUTHORIZATION, "Basic " + Strings.encodeBase64("<CLIENT_ID>:"));

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", user));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("grant_type", "password"));

        UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(params);
        } catch (UnsupportedEncodingException e) {
            throw new AuthenticateException(e);
        }
        entity.setContentType(ContentType.APPLICATION_FORM_URLENCODED.getMimeType());

        ResponseEntity responseEntity = RestUtils.post(url, headers, entity);
        // Any status other than 200 becomes an AuthenticateException carrying the response.
        if (200 != responseEntity.getStatusCode().intValue()) {
            throw new AuthenticateException(String.format("Failed to get access token: %s", responseEntity));
        }
        return JsonUtils.fromJson(responseEntity.getBody(), AuthResponse.class);
    }

    public static AuthStatus oauthStatus(String qTestEndPoint, String accessToken)
            throws AuthenticateException {
        String url = String.format("%s/oauth/status", qTestEndPoint);
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.AUTHORIZATION, getBearerToken(accessToken));
        ResponseEntity responseEntity = RestUtils.get(url, headers.toSingleValueMap());
        if (200 != responseEntity.getStatusCode().intValue()) {
            throw new AuthenticateException(String.format("Failed to get status of access token: %s",
                    responseEntity));
        }
        return JsonUtils.fromJson(responseEntity.getBody(), AuthStatus.class);
    }

    private static String getBearerToken(String token) {
        // Adds the scheme only when it is missing, compared case-insensitively: "Bearer x" stays
        // as is, while "x" becomes "bearer x".
        return null != token && token.toLowerCase().startsWith("bearer") ? token : "bearer " + token;
    }

    public QTestConfig resolveQTestConfig(String author, QTestConfig qTestConfig)
            throws IOException, ExecutionException {
        // A blank author, or one with no mapped email, leaves the default config in use.
        if (StringUtils.isEmpty(author)) {
            return qTestConfig;
        }
        // The author name is lowercased before it is looked up in MapHpqcQTestRepository.
        String authorEmail = mapHpqcQTestRepository.getEmailOfUser(author.toLowerCase());
        if (StringUtils.isEmpty(authorEmail)) {
            return qTestConfig;
        }
        // Works on a new QTestConfig built from the default one; only the username and password of
        // this new object are then set.
        QTestConfig reqAuthorQTestConfig = new QTestConfig(qTestConfig);
        reqAuthorQTestConfig.setUsername(authorEmail);
        reqAuthorQTestConfig.setPassword("<USER_PASSWORD>");

        // A live login plus a status check decides whether to fall back; each call may reach the
        // server, although the token itself is cached per config.
        if (testConnection(reqAuthorQTestConfig)) {
            return reqAuthorQTestConfig;
        } else {
            LOG.warn("Fail when get access token of user: {}, fall back to default user", author);
            return qTestConfig;
        }
    }
}
