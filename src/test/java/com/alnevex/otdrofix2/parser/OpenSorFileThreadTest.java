/*
 * Runs OpenSorFileThread on a missing file and on a file that is not a trace, and checks that each
 * run ends in onError. The thread is started and joined, so its callback has run before the result
 * is read.
 */
package com.alnevex.otdrofix2.parser;

import static org.junit.Assert.assertEquals;

import com.alnevex.otdrofix2.sor.Sor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OpenSorFileThreadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String open(String path) throws InterruptedException {
        // The one-element array lets the anonymous callback store a result that open() can read.
        // "none" stays if neither callback is called.
        final String[] result = {"none"};
        OpenSorFileThread t = new OpenSorFileThread(null, path, new OpenSorFileThread.OpenSorCallback() {
            @Override
            public void onError() {
                result[0] = "error";
            }

            @Override
            public void onCompleted(boolean isCompleted, Sor sor) {
                result[0] = "completed";
            }
        });
        t.start();
        // Joining waits for the thread to finish, so result[0] is read only after any callback has
        // written it.
        t.join();
        return result[0];
    }

    @Test
    public void missingOrBrokenFileCallsOnError() throws Exception {
        assertEquals("error", open(new File(tmp.getRoot(), "missing.sor").getPath()));
        File broken = tmp.newFile("broken.sor");
        // The file exists and can be read, but its 11 ASCII bytes cannot parse as a trace, so this
        // is the broken-content case rather than the missing-file case.
        Files.write(broken.toPath(), "not a trace".getBytes("US-ASCII"));
        assertEquals("error", open(broken.getPath()));
    }
}
