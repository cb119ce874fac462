// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.execution.model;

import java.util.Collections;
import java.util.List;

import org.qas.qtest.api.internal.model.Link;
import org.qas.qtest.api.internal.model.QTestBaseModel;

public class TestStepLog extends QTestBaseModel<TestStepLog> {
    private Long id;
    private Integer order;
    private Long status;
    private String description;
    private String expectedResult;
    private String actualResult;
    private List<Link> links;

    public Long getId() {
        return id;
    }

    public Integer getOrder() {
        return order;
    }

    public TestStepLog withOrder(Integer order) {
        this.order = order;
        return this;
    }

    public TestStepLog withStatus(Long status) {
        this.status = status;
        return this;
    }

    public TestStepLog withDescription(String description) {
        this.description = description;
        return this;
    }

    public TestStepLog withExpectedResult(String expectedResult) {
        this.expectedResult = expectedResult;
        return this;
    }

    public TestStepLog withActualResult(String actualResult) {
        this.actualResult = actualResult;
        return this;
    }

    public List<Link> getLinks() {
        return links == null ? Collections.<Link>emptyList() : links;
    }
}
