/*
 * Tests ChannelUtil.getChannel on fake APKs. apkWith zips empty entries with the given names into
 * a temp file. It then points the Robolectric application's sourceDir at that file, so the channel
 * is read from that archive.
 */
package com.belvazo.bugless.channel;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {

    private Application apkWith(String... entries) throws Exception {
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.closeEntry();
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // Redirects the shared test application to the fake archive.
        app.getApplicationInfo().sourceDir = apk.getPath();
        return app;
    }

    @Test
    public void theChannelIsReadFromTheApksMetaInf() throws Exception {
        Application app = apkWith("AndroidManifest.xml", "META-INF/MANIFEST.MF", "META-INF/sqchannel-a-b-c-d");

        // The test expects the text between the prefix and the last '-' segment of the entry name.
        assertEquals("a-b-c", ChannelUtil.getChannel(app, "sqchannel"));
    }

    @Test
    public void noChannelGivesAnEmptyString() throws Exception {
        Application app = apkWith("META-INF/sqchannel-37");

        // Expects "" for an entry with a single value after the prefix, and for a prefix that no
        // entry has.
        assertEquals("", ChannelUtil.getChannel(app, "sqchannel"));
        assertEquals("", ChannelUtil.getChannel(app, "other"));
    }
}
