/*
 * Watches the directory named by bu.watcher.dir, passing "jpg", and prints each change reported.
 */
package bu.science.instrument.database;

import bu.io.watcher.DirWatcher;

import java.io.File;
import java.util.Date;
import java.util.Timer;

public class DirWatcherExe {

    public static void main(String[] args) {
        DirWatcher dw = new DirWatcher(System.getProperty("bu.watcher.dir", "/mnt/lab_4tb1/codebase/temp"), "jpg") {

            @Override
            protected void onChange(File file, String action) {
                System.out.println("File " + file.getName() + " action: " + action);
            }
            
        };
        
        // Runs now and every 500 ms; the Timer's non-daemon thread keeps the program alive after
        // main returns.
        new Timer().schedule(dw, new Date(), 500);
    }
    
}
