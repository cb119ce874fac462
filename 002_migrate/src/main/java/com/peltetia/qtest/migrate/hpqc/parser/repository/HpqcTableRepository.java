package com.peltetia.qtest.migrate.hpqc.parser.repository;

import org.springframework.stereotype.Repository;

/**
 * The HPQC tables of the projects; loading an export into them is not part of this application.
 */
@Repository
public class HpqcTableRepository {
}
