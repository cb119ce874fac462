/*
 * Serves the qTest connection settings page: GET loads the stored config, or a blank one, into the
 * model under "qTestConfig" and renders config-qtest/index. POST binds the submitted form, has
 * QTestConfigFormValidator check it through the binder, and saves it through QTestConfigService
 * only when validation passed. Both handlers go through the private index helper, so the view
 * always gets the same attribute name and template.
 */
package com.peltetia.qtest.migrate.qtest.config.controller;

import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.config.service.QTestConfigService;
import com.peltetia.qtest.migrate.qtest.config.validator.QTestConfigFormValidator;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.Errors;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class QTestConfigController {

    private static final Logger log = LogUtil.getLogger();

    @Autowired
    private QTestConfigFormValidator qTestConfigFormValidator;

    @Autowired
    private QTestConfigService qTestConfigService;

    @InitBinder
    protected void initBinder(WebDataBinder binder) {
        binder.setValidator(qTestConfigFormValidator);
    }

    @RequestMapping(value = "/config-qtest", method = RequestMethod.GET)
    public String index(Model model) {
        log.info("Get qTest config");
        QTestConfig qTestConfig = qTestConfigService.getQTestConfig();
        // When no row is stored yet, a blank object keeps the form bound to a non-null model
        // attribute.
        if (null == qTestConfig) {
            qTestConfig = new QTestConfig();
        }
        return index(model, qTestConfig);
    }

    private String index(Model model, QTestConfig qTestConfig) {
        model.addAttribute("qTestConfig", qTestConfig);
        return "config-qtest/index";
    }

    @RequestMapping(value = "/config-qtest", method = RequestMethod.POST)
    public String saveConfig(Model model,
                             @Valid @ModelAttribute("qTestConfig") QTestConfig qTestConfig,
                             Errors errors) {
        log.info("Save qTest config, server: {}, user: {}", qTestConfig.getServerUrl(), qTestConfig.getUsername());
        // On validation failure nothing is saved and "succeeded" is not set, so the page
        // re-renders with the submitted values and the validator's errors.
        if (!errors.hasErrors()) {
            model.addAttribute("succeeded", true);
            qTestConfigService.createOrUpdateConfig(qTestConfig);
        }
        return index(model, qTestConfig);
    }
}
