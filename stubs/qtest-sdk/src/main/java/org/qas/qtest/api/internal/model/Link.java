// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.internal.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Link extends QTestBaseModel<Link> {
    @JsonProperty("rel")
    private String relation;
    private String href;

    public String getRelation() {
        return relation;
    }

    public String getHref() {
        return href;
    }
}
