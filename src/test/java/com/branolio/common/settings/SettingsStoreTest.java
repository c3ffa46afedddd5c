/*
 * Exercises the AppSettings singleton. Typed settings are registered, and setValue stores a value
 * and fires a change event only when the value really changes. resetValue returns to the default,
 * and removed listeners are no longer called. Values saved to a properties file through setFile
 * and save come back through load. Saved filter templates come back as the same registry
 * instances, both through the settings file and directly through SearchTemplate's toString and
 * parse. The settings object is shared process-wide, so each test registers its own test.store
 * keys.
 */
package com.branolio.common.settings;

import static org.junit.jupiter.api.Assertions.*;

import com.branolio.common.settings.events.SettingChangeEvent;
import com.branolio.common.settings.events.SettingChangeListener;
import com.branolio.common.filter.Filter2;
import com.branolio.common.filter.FilterConfiguration;
import com.branolio.common.filter.SearchTemplate;
import com.branolio.util.FilterRegistry;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsStoreTest {

    @Test
    void aRealChangeIsStoredAndAnnouncedOnce() {
        // getInstance returns the shared store, so registrations and values persist across tests
        // in the same JVM.
        AppSettings settings = AppSettings.getInstance();
        Setting count = new Setting("test.store.count", Integer.class, 1);
        settings.register(count);
        List<SettingChangeEvent> events = new ArrayList<SettingChangeEvent>();
        // The list's add method serves as the listener, so every fired event is kept in order.
        SettingChangeListener listener = events::add;
        settings.addListener(listener);

        settings.setValue(count, 2);
        // Setting the same value again fires nothing.
        settings.setValue(count, 2);
        // A String offered to an Integer setting leaves the value at 2 and fires nothing, which is
        // why only one event is counted.
        settings.setValue(count, "two");
        assertEquals(2, settings.getInt(count));
        assertEquals(1, events.size());
        assertSame(count, events.get(0).getSetting());
        // The event carries the default, 1, as its old value and 2 as its new value.
        assertEquals(1, events.get(0).getOldValue());
        assertEquals(2, events.get(0).getNewValue());

        // Going back to the default is a real change, so it fires the second event.
        settings.resetValue(count);
        assertEquals(1, settings.getInt(count));
        assertEquals(2, events.size());

        settings.removeListener(listener);
        settings.setValue(count, 3);
        // With the listener removed, the change to 3 adds no event.
        assertEquals(2, events.size());
    }

    @Test
    void boundsAndSavedFiltersAreReadBackAfterSave(@TempDir File folder) {
        AppSettings settings = AppSettings.getInstance();
        Setting bounds = new Setting("test.store.bounds", Rectangle.class, null);
        Setting filters = new Setting("test.store.filters", FilterConfiguration.class, new FilterConfiguration());
        settings.register(bounds);
        settings.register(filters);
        // The file has to be set before save and load, which read and write this path.
        settings.setFile(new File(folder, "settings.properties"));

        Map<String, Filter2> chosen = new HashMap<String, Filter2>();
        // A shared registry constant, so identity can be checked after reloading.
        chosen.put("status", FilterRegistry.projectFinishedFilter);
        FilterConfiguration saved = new FilterConfiguration();
        saved.add(new SearchTemplate("finished", chosen, new HashMap<String, String>(), new HashMap<String, String>()));
        settings.setValue(bounds, new Rectangle(10, 20, 800, 600));
        settings.setValue(filters, saved);
        settings.save();

        // Both settings are changed after saving, so only a successful load can bring back the
        // saved values.
        settings.setValue(bounds, new Rectangle(0, 0, 1, 1));
        settings.resetValue(filters);
        // Resetting the filters empties the configuration, proving that the later contents come
        // from the file.
        assertTrue(settings.getValueCopy(filters).isEmpty());
        settings.load();

        assertEquals(new Rectangle(10, 20, 800, 600), settings.getRectangle(bounds));
        FilterConfiguration loaded = settings.getValueCopy(filters);
        assertEquals(1, loaded.size());
        assertEquals("finished", loaded.get(0).getName());
        // assertSame, not assertEquals: the stored form must resolve back to the registry's own
        // instance.
        assertSame(FilterRegistry.projectFinishedFilter, loaded.get(0).getFilter("status"));
    }

    @Test
    void savedSearchFiltersThatWereGivenOneIdAreEachReadBackAsThemselves() {
        Map<String, Filter2> chosen = new HashMap<String, Filter2>();
        chosen.put("timeEntrySuspended", FilterRegistry.timeEntrySuspendedProjectFilter);
        chosen.put("timeEntryCreator", FilterRegistry.timeEntryCreatorFilter);
        chosen.put("expenseTag", FilterRegistry.expenseTagFilter);
        chosen.put("expenseCreator", FilterRegistry.expenseCreatorFilter);
        chosen.put("taskSuspended", FilterRegistry.taskProjectSuspendedFilter);
        chosen.put("taskCancelled", FilterRegistry.taskProjectCancelledFilter);
        chosen.put("taskCreator", FilterRegistry.taskCreatorFilter);
        chosen.put("taskAssignee", FilterRegistry.taskAssigneeFilter);
        chosen.put("tripSuspended", FilterRegistry.tripSuspendedProjectFilter);
        chosen.put("tripCreator", FilterRegistry.tripCreatorFilter);
        SearchTemplate saved = new SearchTemplate("mine", chosen, new HashMap<String, String>(), new HashMap<String, String>());

        // Round trip through the string form alone, without a settings file.
        SearchTemplate loaded = SearchTemplate.parse(saved.toString());

        for (String field : chosen.keySet()) {
            // Each of the ten registry filters must come back as itself; the field name in the
            // message shows which one resolved to the wrong instance.
            assertSame(chosen.get(field), loaded.getFilter(field), field);
        }
    }
}
