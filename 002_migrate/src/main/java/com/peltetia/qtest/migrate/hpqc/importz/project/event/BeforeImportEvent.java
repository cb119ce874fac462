/*
 * Spring application event that carries nothing beyond the source object it is built with.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.event;

import org.springframework.context.ApplicationEvent;

public class BeforeImportEvent extends ApplicationEvent {

  public BeforeImportEvent(Object source) {
    super(source);
  }
}
