/*
 * Serves the HPQC configuration page at /config-hpqc. GET shows the stored configuration, or a
 * blank one when none exists. POST validates the bound form with HpqcConfigFormValidator, set up
 * in initBinder, saves only when there are no errors, and re-renders the same view with the
 * submitted values, marking a successful save.
 */
package com.peltetia.qtest.migrate.hpqc.config.controller;

import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.hpqc.config.model.HpqcConfig;
import com.peltetia.qtest.migrate.hpqc.config.service.HpqcConfigService;
import com.peltetia.qtest.migrate.hpqc.config.validator.HpqcConfigFormValidator;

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
public class HpqcConfigController {

    private static Logger log = LogUtil.getLogger();

    @Autowired
    private HpqcConfigService hpqcConfigService;

    @InitBinder
    protected void initBinder(WebDataBinder binder) {
        // Registering the validator here makes @Valid in saveConfig apply HpqcConfigFormValidator
        // to the bound HpqcConfig.
        binder.setValidator(new HpqcConfigFormValidator());
    }

    @RequestMapping(value = "/config-hpqc",method = RequestMethod.GET)
    public String index(Model model){
        log.info("Get hpqc config");


        HpqcConfig hpqcConfig = hpqcConfigService.getHpqcConfig();
        if(hpqcConfig == null) {
            // A blank object gives the form something to bind to on first use, when no
            // configuration has been saved yet.
            hpqcConfig = new HpqcConfig();
        }

        return index(model, hpqcConfig);
    }

    private String index(Model model, HpqcConfig hpqcConfig) {
        model.addAttribute("hpqcConfig", hpqcConfig);
        return "config-hpqc/index";
    }

    @RequestMapping(value = "/config-hpqc",method = RequestMethod.POST)
    public String saveConfig(Model model,@Valid @ModelAttribute("hpqcConfig")HpqcConfig hpqcConfig,Errors errors){
        log.info("Save hpqc config {} {}", hpqcConfig, errors);


        if (!errors.hasErrors()) {
            // "succeeded" is set only for a submission without errors, so the view shows the
            // success flag only after a save.
            model.addAttribute("succeeded", true);
            hpqcConfigService.createOrUpdateConfig(hpqcConfig);
        }
        // The submitted object, not a reloaded copy, is shown again, so the entered values and any
        // validation errors appear together on the form.
        return index(model, hpqcConfig);
    }
}
