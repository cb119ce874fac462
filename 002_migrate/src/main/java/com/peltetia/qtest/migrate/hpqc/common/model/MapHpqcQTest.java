package com.peltetia.qtest.migrate.hpqc.common.model;

/**
 * The qTest id of an HPQC object, and for some objects the qTest object itself as JSON.
 */
public class MapHpqcQTest {
    private String id;
    private Long qtestId;
    private String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getQtestId() {
        return qtestId;
    }

    public void setQtestId(Long qtestId) {
        this.qtestId = qtestId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
