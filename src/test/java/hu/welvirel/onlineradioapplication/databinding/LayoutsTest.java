/*
 * Lists the generated binding sources in the databinding source folder and loads each binding
 * class by its file name. It calls that class's static inflate(LayoutInflater) with the inflater
 * of an activity built by Robolectric. Exceptions thrown inside inflate are collected instead of
 * stopping the loop, so one run reports every layout that fails.
 */
package hu.welvirel.onlineradioapplication.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Every layout inflates through its ViewBinding: each view the binding binds is there, of its class. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyBindingInflates() throws Exception {
        LayoutInflater inflater = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getLayoutInflater();
        // The relative path resolves against the working directory, so the test must run from the
        // module root. If the folder is missing, list() returns null and the loop throws.
        String[] sources = new File("src/main/java/hu/welvirel/onlineradioapplication/databinding").list();
        List<String> failed = new ArrayList<>();
        for (String source : sources) {
            String name = source.replace(".java", "");
            try {
                // The class name is the test's own package plus the source file name with ".java"
                // removed, so every file in the folder must be a binding class that has this
                // static method.
                Object binding = Class.forName(getClass().getPackage().getName() + "." + name)
                        .getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
                assertTrue(name, binding != null);
            } catch (java.lang.reflect.InvocationTargetException e) {
                // Only failures inside inflate are collected; a missing class or a missing inflate
                // method propagates and fails the test at once.
                failed.add(name + ": " + e.getCause());
            }
        }
        // Keeps an empty or wrong folder from passing with nothing checked.
        assertTrue(sources.length > 40);
        assertEquals(new ArrayList<String>(), failed);
    }
}
