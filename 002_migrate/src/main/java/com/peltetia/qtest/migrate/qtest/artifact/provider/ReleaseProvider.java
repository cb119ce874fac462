/*
 * Declares the qTest release fields for the HPQC "RELEASES" type. Start date, end date and
 * description come from their rel_ columns, while Status and Release Note have no column and are
 * not updated. Release Note shares the origin name "Note" with the build note.
 */
package com.peltetia.qtest.migrate.qtest.artifact.provider;

import com.peltetia.qtest.migrate.qtest.artifact.model.FieldSetting;

import java.util.Arrays;
import java.util.List;

import org.qas.qtest.api.internal.model.DataType;
import org.qas.qtest.api.internal.model.ObjectType;

public class ReleaseProvider extends AbstractArtifactProvider<ReleaseProvider> {

    public ReleaseProvider() {
       super(ObjectType.Release, "RELEASES");
    }

    @Override
    protected List<FieldSetting> getFieldSettings() {
        return Arrays.asList(
                new FieldSetting("Status", DataType.List).setUpdateSystemField(false),
                new FieldSetting("Start Date", DataType.Date).setDefaultHpqcField("rel_start_date"),
                new FieldSetting("End Date", DataType.Date).setDefaultHpqcField("rel_end_date"),
                new FieldSetting("Description", DataType.Editor).setDefaultHpqcField("rel_description"),
                new FieldSetting("Release Note", DataType.Editor).setOriginName("Note").setUpdateSystemField(false)
        );
    }

}
