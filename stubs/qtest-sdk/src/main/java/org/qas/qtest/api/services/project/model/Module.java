// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.project.model;

import org.qas.qtest.api.internal.model.QTestBaseModel;

public class Module extends QTestBaseModel<Module> {
    private Long id;
    private String name;
    private Long parentId;
    private Integer order;

    public Long getId() {
        return id;
    }

    public Module withName(String name) {
        this.name = name;
        return this;
    }

    public Long getParentId() {
        return parentId;
    }

    public Module withParentId(Long parentId) {
        this.parentId = parentId;
        return this;
    }

    public Module withOrder(Integer order) {
        this.order = order;
        return this;
    }
}
