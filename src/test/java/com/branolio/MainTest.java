/*
 * Runs the application's entry point in separate JVMs and checks their exit codes, console output
 * and the properties file they leave in a temporary data folder. run builds the java command from
 * the test JVM's own binary and class path, feeds standard input, sends output to files and waits
 * up to 120 seconds; main is the shortcut for Main itself. The two nested entry classes, FirstRun
 * and RepositoryJobs, start Main inside the child and drive its Swing windows by polling on the
 * event thread, printing lines the tests then match. The repository-jobs test first runs FirstRun
 * in the same data folder, so it opens a repository the setup wizard created.
 */
package com.branolio;

import static org.junit.jupiter.api.Assertions.*;

import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.repository.Repository;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ViewType;
import com.branolio.ui.setup.SetupWizardResultProducer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.netbeans.spi.wizard.WizardException;

/**
 * Runs Main as the command line does, in a process of its own (Main ends with System.exit).
 */
class MainTest {

    /**
     * JUnit gives each test method a new directory here; every child also gets it as
     * java.io.tmpdir, so output files and settings never leak between tests.
     */
    @TempDir
    Path dataPath;

    /**
     * One finished child process: its exit value and the whole text it wrote to standard output
     * and standard error, read only after it ended.
     */
    private static final class Run {
        int exitCode;
        String out;
        String err;
    }

    /**
     * The headless flag in run is true only for Main, so these runs never need a display.
     */
    private Run main(String input, String... args) throws Exception {
        return run(Main.class, input, args);
    }

    private Run run(Class<?> mainClass, String input, String... args) throws Exception {
        // The child copies the test JVM's user language and country, so localized messages and the
        // default currency match what the tests expect; the class path comes from surefire when
        // set, otherwise from java.class.path.
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=" + (mainClass == Main.class),
                "-Duser.language=" + System.getProperty("user.language"), "-Duser.country=" + System.getProperty("user.country"),
                "-Djava.io.tmpdir=" + dataPath, "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), mainClass.getName()));
        command.addAll(Arrays.asList(args));
        // Output goes to files rather than pipes, so a child that writes a lot cannot stall on a
        // full pipe while the test is blocked in waitFor; both files are read after it ends.
        File out = dataPath.resolve("out.txt").toFile();
        File err = dataPath.resolve("err.txt").toFile();
        ProcessBuilder builder = new ProcessBuilder(command).redirectOutput(out).redirectError(err);
        // Only RepositoryJobs runs with target/classes as working folder and the recording opener
        // on PATH.
        if (mainClass == RepositoryJobs.class) {
            // as the README starts it, in target/classes with the help pages; xdg-open notes the page it is given
            builder.directory(new File("target/classes"));
            // The bin folder is put in front of the inherited PATH, so a lookup of xdg-open in the
            // child finds this script, which appends its first argument as one line to opened.txt.
            File bin = Files.createDirectories(dataPath.resolve("bin")).toFile();
            File opener = new File(bin, "xdg-open");
            Files.write(opener.toPath(), ("#!/bin/sh\necho \"$1\" >> " + dataPath.resolve("opened.txt") + "\n").getBytes(StandardCharsets.UTF_8));
            opener.setExecutable(true);
            builder.environment().put("PATH", bin + File.pathSeparator + System.getenv("PATH"));
        }
        // Input is written in full and the stream closed, so a child that reads prompts gets
        // exactly these lines and then end of input; an empty string gives end of input at once.
        Process process = builder.start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        // waitFor returns false while the process still runs after 120 seconds, which fails the
        // test here.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), "Main did not end");
        Run run = new Run();
        // exitValue is only valid once the process has ended, which the assertion above ensures.
        run.exitCode = process.exitValue();
        run.out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        run.err = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
        return run;
    }

    /**
     * Loads branolio.properties from the data folder; it fails with FileNotFoundException when the
     * child never wrote that file.
     */
    private Properties settings() throws Exception {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(dataPath.resolve("branolio.properties").toFile())) {
            props.load(in);
        }
        return props;
    }

    @Test
    void helpPrintsTheOptionsAndExits() throws Exception {
        // Exit code 0 and each listed option name somewhere in standard output.
        Run run = main("", "-h");
        assertEquals(0, run.exitCode);
        for (String option : new String[] { "-datapath", "-startup", "-singleinstance", "--server", "--settings-update",
                "--repository-restore", "--repository-create", "--user-add", "--user-update" }) {
            assertTrue(run.out.contains(option), option + " missing from: " + run.out);
        }
    }

    @Test
    void badValuesAreRefusedWithAMessage() throws Exception {
        // A non-numeric port is refused with that exact message, and no properties file is
        // created, so a failed update writes nothing.
        Run run = main("", "-datapath", dataPath.toString(), "--settings-update", "server-port=eighty");
        assertNotEquals(0, run.exitCode);
        assertTrue(run.err.contains("The value 'eighty' for setting 'server-port' is not a valid number."), run.err);
        assertFalse(dataPath.resolve("branolio.properties").toFile().exists());

        // --server together with --user-add cannot be parsed and ends with a non-zero code.
        run = main("", "-datapath", dataPath.toString(), "--server", "--user-add", "name=x");
        assertNotEquals(0, run.exitCode);
        assertTrue(run.err.contains("Failed to parse command line parameters"), run.err);
    }

    @Test
    void settingsUpdateIsKeptInTheDataFolderAndReadByALaterRun() throws Exception {
        // The first update writes server.port 8222 to the data folder's properties file.
        Run run = main("", "-datapath", dataPath.toString(), "--settings-update", "server-port=8222");
        assertTrue(run.out.contains("Settings updated successfully!"), run.out + run.err);
        assertEquals("8222", settings().getProperty("server.port"));

        // The backups folder exists before it is named, so the stored value points to a real
        // directory.
        File backups = Files.createDirectory(dataPath.resolve("backups")).toFile();
        run = main("", "-datapath", dataPath.toString(), "--settings-update", "backup-dir=" + backups);
        assertTrue(run.out.contains("Settings updated successfully!"), run.out + run.err);
        // The port from the earlier run is still there after the second update, so an update adds
        // to the file rather than replacing it.
        assertEquals("8222", settings().getProperty("server.port"));
        assertEquals(backups.getAbsolutePath(), settings().getProperty("backup.dir"));
    }

    @Test
    void aCreatedRepositoryIsReadBackWhileUsersAndTheServerWaitForALicence() throws Exception {
        // Creating a repository from the command line writes the data script into the data folder.
        Run run = main("", "-datapath", dataPath.toString(), "--repository-create",
                "admin-name=Admin,admin-username=admin,admin-email=admin@example.com,admin-password=secret");
        assertTrue(run.out.contains("Repository created successfully!"), run.out + run.err);
        assertTrue(dataPath.resolve("data/branolio.script").toFile().exists());
        // its business has the locale's currency, which a client's new client dialog reads
        Repository.getInstance().open(dataPath.toFile(), "admin", true);
        try {
            // Currency.getInstance throws IllegalArgumentException when the locale has no country,
            // for example when user.country is empty.
            Currency currency = Currency.getInstance(new Locale(System.getProperty("user.language"), System.getProperty("user.country")));
            assertEquals(currency, Repository.getInstance().getData().getDefaultCurrency());
            assertEquals(Set.of(currency), Repository.getInstance().getData().getCurrencies());
        } finally {
            // Closed in finally, so the open repository is released in this JVM even when an
            // assertion fails.
            Repository.getInstance().close();
        }

        // the admin is read back from the repository; no licence key is registered, so no user is added
        run = main("admin\nsecret\n", "-datapath", dataPath.toString(), "--user-add",
                "name=Ann,username=ann,email=ann@example.com,role=COWORKER");
        assertTrue(run.err.contains("Unable to find a license key."), run.out + run.err);
        assertFalse(run.out.contains("User added successfully!"));

        // A wrong password must end the run before the license check, since neither the license
        // message nor a success line appears.
        run = main("admin\nwrong\n", "-datapath", dataPath.toString(), "--user-update", "username=admin,active=false");
        assertFalse(run.err.contains("Unable to find a license key."), run.out + run.err);
        assertFalse(run.out.contains("User updated successfully!"));

        // Starting the server also needs a registered license.
        run = main("", "-datapath", dataPath.toString(), "--server");
        assertTrue(run.err.contains("Unable to find a license key."), run.out + run.err);
    }

    @Test
    void aNewDataFolderRunsTheSetupWizardThenTheMainWindowShowsItsViewsAndQuitsFromTheFileMenu() throws Exception {
        // Skipped, not failed, when no display is available.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "the main window needs a display (CI runs Xvfb)");
        Run run = run(FirstRun.class, "", "-datapath", dataPath.toString());
        // Exit code 0 means FirstRun got as far as File > Quit; 2 would mean its polling loop ran
        // out.
        assertEquals(0, run.exitCode, run.out + run.err);
        assertTrue(run.out.contains("wizard: true\nbusiness: Acme Ltd\n"), run.out + run.err);
        assertTrue(run.out.contains("menus: [File, Edit, Business, Timer, Reports, View, Help]"), run.out);
        assertTrue(run.out.contains("views: [Projects, Tasks, Timesheet, Expenses, Trips, Recurring invoices, Invoices, Payments]\n"
                + "shown: [Projects, Tasks, Timesheet, Expenses, Trips, Recurring invoices, Invoices, Payments]\n"
                + "View > Projects: Projects\n"), run.out);
        assertEquals("true", settings().getProperty("initialized"));
        assertTrue(run.out.contains("look and feel: FlatLaf Light\n"), run.out);
        // Takes the number from the printed "font: N" line, for example 13 from "...\nfont:
        // 13\nday start...", where (?s) lets .* span lines; the second run must report N + 2.
        int font = Integer.parseInt(run.out.replaceAll("(?s).*\nfont: (\\d+)\n.*", "$1"));

        // the second start opens the repository without the wizard, in the theme, font size and
        // start of day that the preferences dialog stored
        Files.write(dataPath.resolve("branolio.properties"), "theme=dark\nfont.increment=2\nstartofday=03\\:00\n".getBytes(StandardCharsets.ISO_8859_1),
                java.nio.file.StandardOpenOption.APPEND);
        run = run(FirstRun.class, "", "-datapath", dataPath.toString());
        assertEquals(0, run.exitCode, run.out + run.err);
        assertTrue(run.out.contains("wizard: false\nbusiness: Acme Ltd\n"), run.out + run.err);
        assertTrue(run.out.contains("look and feel: FlatLaf Dark\nfont: " + (font + 2) + "\nday start: 03:00\n"), run.out);
    }

    @Test
    void aNewRepositoryThatCannotBeCreatedKeepsTheSetupWizardOpenOnItsMessage() throws Exception {
        // Runs in this JVM: the settings singleton is given every setting and a file in the temp
        // folder before the wizard result is produced.
        com.branolio.common.settings.AppSettings settings = com.branolio.common.settings.AppSettings.getInstance();
        settings.registerAll(com.branolio.config.AppSettings.allSettings);
        settings.setFile(dataPath.resolve("branolio.properties").toFile());
        settings.setValue(com.branolio.config.AppSettings.applicationMode, com.branolio.ui.RunMode.STANDALONE);
        // the chosen repository folder is a file, so no data folder can be made in it
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("create-repository", true);
        map.put("repository.source", "repository.source.empty");
        // repository is created as a plain file, so the data folder beneath it cannot be made and
        // finish must fail.
        map.put("repository.folder", Files.createFile(dataPath.resolve("repository")).toString());
        map.put("backup.folder", dataPath.resolve("backup").toString());
        map.put("business", new com.branolio.data.Business());
        // the wizard closes as done on any returned value and stays open on a WizardException
        WizardException e = assertThrows(WizardException.class, () -> new SetupWizardResultProducer().finish(map));
        // The message names the data folder path it could not create.
        assertTrue(e.getMessage().contains("Failed to create directory for '" + dataPath.resolve("repository/data")), e.getMessage());
    }

    /**
     * Starts the program as Main does, clicks through the setup wizard when it shows (naming the
     * company), and once the main window shows its views prints them, switches to each, then with
     * View > Projects, and quits with File > Quit.
     */
    public static final class FirstRun {

        /**
         * Read and written only inside step, which always runs on the event thread, so no other
         * thread sees them; quit stops the main window branch from running twice.
         */
        private static boolean wizard;
        private static boolean quit;

        /**
         * Main.main returns once its windows are up; the loop then calls step on the event thread
         * every 100 ms, about 90 seconds in all, and exit code 2 marks that the program never quit
         * by itself.
         */
        public static void main(String[] args) throws Exception {
            Main.main(args);
            for (int i = 0; i < 900; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(FirstRun::step);
            }
            System.exit(2);
        }

        /**
         * Depth-first and pre-order: a component is tested before its children, the first match is
         * returned, and null comes back when nothing matches.
         */
        private static Component find(Container container, Predicate<Component> test) {
            for (Component component : container.getComponents()) {
                if (test.test(component)) {
                    return component;
                }
                if (component instanceof Container) {
                    Component found = find((Container) component, test);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /**
         * Only an enabled button with exactly this text counts; the click is queued so the current
         * event-thread call returns first and a modal dialog the click opens cannot block the
         * caller waiting on invokeAndWait.
         */
        private static void click(Container container, String text) {
            AbstractButton button = (AbstractButton) find(container,
                    c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) && c.isEnabled());
            if (button != null) {
                SwingUtilities.invokeLater(button::doClick);
            }
        }

        /**
         * Does at most one thing per call, and a showing dialog always comes before the main
         * window; the wizard therefore moves one step per tick: fill the empty company name, else
         * press Next while it is enabled, else Finish.
         */
        private static void step() {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    JDialog dialog = (JDialog) window;
                    if (I18nSupport.getString("application.action.setup").equals(dialog.getTitle())) {
                        wizard = true;
                        JTextField company = (JTextField) find(dialog, c -> "company.name".equals(c.getName()));
                        if (company != null && company.isShowing() && company.getText().isEmpty()) {
                            company.setText("Acme Ltd");
                        } else if (find(dialog, c -> c instanceof AbstractButton && "Next >".equals(((AbstractButton) c).getText()) && c.isEnabled()) != null) {
                            click(dialog, "Next >");
                        } else {
                            click(dialog, "Finish");
                        }
                    } else {
                        // the exit question: anything else is a fault
                        click(dialog, I18nSupport.getString("common.action.yes"));
                    }
                    return;
                }
            }
            for (Frame frame : Frame.getFrames()) {
                // Waits until the repository is open and the window has its view list, so the
                // printed views are not taken from a half-built window.
                if (!quit && frame instanceof MainWindow && frame.isShowing() && ((MainWindow) frame).isRepositoryOpen()
                        && ((MainWindow) frame).getVisibleViews() != null) {
                    MainWindow window = (MainWindow) frame;
                    JMenuBar menuBar = window.getJMenuBar();
                    List<String> menus = new ArrayList<String>();
                    for (int i = 0; i < menuBar.getMenuCount(); i++) {
                        menus.add(menuBar.getMenu(i).getText());
                    }
                    List<String> views = new ArrayList<String>();
                    List<String> shown = new ArrayList<String>();
                    for (ViewType view : window.getVisibleViews()) {
                        views.add(view.getName());
                        // Each view is selected and the window revalidated before checking; a view
                        // counts as shown only if it became the current section and its component
                        // is on screen.
                        window.setSection(view);
                        window.validate();
                        if (window.getCurrentSection() == view && view.getView().getComponent().isShowing()) {
                            shown.add(view.getName());
                        }
                    }
                    // The View menu is found by its text; doClick(0) presses the Projects item
                    // with no delay.
                    item(menuBar.getMenu(menus.indexOf("View")), ActionIds.VIEW_PROJECTS).doClick(0);
                    System.out.println("wizard: " + wizard + "\nbusiness: " + Repository.getInstance().getData().getName()
                            + "\nmenus: " + menus + "\nviews: " + views + "\nshown: " + shown
                            + "\nView > Projects: " + window.getCurrentSection().getName()
                            + "\nlook and feel: " + UIManager.getLookAndFeel().getName() + "\nfont: " + UIManager.getFont("Label.font").getSize()
                            + "\nday start: " + com.branolio.common.lang.DateRanges.getDayStart());
                    quit = true;
                    // Menu 0 is taken as File; it is opened first and its Quit item clicked in a
                    // later event, so this step returns before exit handling, which may bring up
                    // the question handled above.
                    JMenu file = menuBar.getMenu(0);
                    file.doClick();
                    SwingUtilities.invokeLater(item(file, ActionIds.APPLICATION_EXIT)::doClick);
                    return;
                }
            }
        }

        /** The menu's item for the action of that id, or null. */
        static JMenuItem item(JMenu menu, com.branolio.common.swing.action.ActionKey id) {
            // getMenuComponents also returns separators and other components, which the instanceof
            // test skips; items match by identity with the action the ActionManager holds for the
            // id.
            for (Component item : menu.getMenuComponents()) {
                if (item instanceof JMenuItem && ((JMenuItem) item).getAction() == ActionManager.getInstance().getAction(id)) {
                    return (JMenuItem) item;
                }
            }
            return null;
        }
    }

    @Test
    void repositoryAndHelpJobsFromTheMenusBackUpRestoreIntoANewRepositoryMoveCloseExportTheLogOpenTheHelp() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "the main window needs a display (CI runs Xvfb)");
        // FirstRun runs first and must exit with 0, leaving a set-up repository and settings for
        // the jobs run.
        assertEquals(0, run(FirstRun.class, "", "-datapath", dataPath.toString()).exitCode);
        // Turning on backup at exit is what makes closing the repository write a new backup file
        // later.
        Files.write(dataPath.resolve("branolio.properties"), "backup.autosave.exit.enabled=true\n".getBytes(StandardCharsets.ISO_8859_1),
                java.nio.file.StandardOpenOption.APPEND);
        Run run = run(RepositoryJobs.class, "", "-datapath", dataPath.toString());
        assertEquals(0, run.exitCode, run.out + run.err);
        assertTrue(run.out.contains("mini timer and back: true\n"
                + "backup written: true\n"
                + "new repository " + dataPath.resolve("restored") + ": [Client A]\n"
                + "moved to " + dataPath.resolve("moved") + ": [Client A]\n"
                + "restored into " + dataPath.resolve("moved") + ": [Client A]\n"
                + "closed: true\n"
                + "backup on close: true\n"
                + "log exported: true\n"
                + "help page index.html: true\n"
                + "help page tutorial.html: true\n"
                + "help page changelog.html: true\n"), run.out + run.err);
        // After the move the stored repository folder is the moved one.
        assertEquals(dataPath.resolve("moved").toString(), settings().getProperty("repository.dir"));
    }

    /**
     * With the main window open on the repository, switches to the mini timer and back, adds a
     * client, then does from the menus: File > New backup, New repository restoring that backup
     * into a new folder, Change folder copying it to another one, Restore backup over a later
     * client, Close repository (backing up, as the settings ask), Help > About > Export log, the
     * Help pages; prints what each left and quits.
     */
    public static final class RepositoryJobs {

        /**
         * Set once by the first wait in jobs and used by every later helper.
         */
        private static MainWindow window;

        /**
         * Any failure prints its stack trace to standard output and exits with 4, so the test's
         * assertion message shows the trace.
         */
        public static void main(String[] args) throws Exception {
            try {
                jobs(args);
            } catch (Throwable e) {
                e.printStackTrace(System.out);
                System.exit(4);
            }
        }

        private static void jobs(String[] args) throws Exception {
            Main.main(args);
            // args[1] is the data folder, since the test always passes "-datapath" followed by the
            // path.
            File data = new File(args[1]);
            waitFor(() -> {
                for (Frame frame : Frame.getFrames()) {
                    if (frame instanceof MainWindow && frame.isShowing() && ((MainWindow) frame).isRepositoryOpen()
                            && ((MainWindow) frame).getVisibleViews() != null) {
                        window = (MainWindow) frame;
                    }
                }
                return window != null;
            });
            // The client is added on the event thread, through the same DAO access the application
            // uses.
            SwingUtilities.invokeAndWait(() -> {
                com.branolio.data.Client client = new com.branolio.data.Client();
                client.setName("Client A");
                Repository.getInstance().getDAOAccess().getClientDAO().addClient(Repository.getInstance().getData(), client);
            });

            menu(ActionIds.APPLICATION_SWITCH_VIEW);
            Window mini = WindowManager.getInstance().getFrame(DialogKeys.frameKey);
            // Both conditions must hold: the mini window showing and the main window hidden.
            waitFor(() -> mini.isShowing() && !window.isShowing());
            // the mini window's own buttons (close, back to the main window, minimise) take no Action
            SwingUtilities.invokeAndWait(() -> {
                List<AbstractButton> windowButtons = new ArrayList<AbstractButton>();
                // The trailing "&& false" makes the test false for every component, so find walks
                // the whole tree and the add side effect collects each button without an Action,
                // in tree order; index 1 is the second one found.
                FirstRun.find(mini, c -> c instanceof AbstractButton && ((AbstractButton) c).getAction() == null
                        && windowButtons.add((AbstractButton) c) && false);
                windowButtons.get(1).doClick();
            });
            waitFor(() -> !mini.isShowing() && window.isShowing());
            System.out.println("mini timer and back: true");

            File backup = new File(data, "backup/manual.fro");
            menu(ActionIds.BACKUP_NEW);
            choose(backup);
            // Polls until the backup file exists with some content; length is 0 for a missing
            // file.
            waitFor(() -> backup.length() > 0);
            System.out.println("backup written: true");

            File restored = new File(data, "restored");
            restored.mkdir();
            // The new-repository wizard: pick the empty folder, choose the backup as source, pick
            // the backup file, then Finish.
            menu(ActionIds.REPOSITORY_NEW);
            dialog(I18nSupport.getStringWithEllipsis("common.action.browse"));
            choose(restored);
            dialog("Next >");
            dialog(I18nSupport.getString("application.action.setup.repository.select_source.backup"));
            dialog("Next >");
            dialog(I18nSupport.getStringWithEllipsis("common.action.browse"));
            choose(backup);
            dialog("Finish");
            System.out.println("new repository " + opened() + ": " + clients());

            File moved = new File(data, "moved");
            moved.mkdir();
            menu(ActionIds.REPOSITORY_CHANGEFOLDER);
            dialog(I18nSupport.getStringWithEllipsis("common.action.browse"));
            choose(moved);
            dialog(I18nSupport.getString("repository.action.changefolder.copyfiles"));
            dialog(I18nSupport.getString("common.action.done"));
            // Done when the repository closed or the stored folder already equals the moved one;
            // opened then waits for it to be open again.
            waitFor(() -> !window.isRepositoryOpen() || moved.equals(com.branolio.common.settings.AppSettings.getInstance()
                    .getFileValue(com.branolio.config.AppSettings.repositoryDir)));
            System.out.println("moved to " + opened() + ": " + clients());

            SwingUtilities.invokeAndWait(() -> {
                com.branolio.data.Client client = new com.branolio.data.Client();
                client.setName("Client B");
                Repository.getInstance().getDAOAccess().getClientDAO().addClient(Repository.getInstance().getData(), client);
            });
            menu(ActionIds.BACKUP_RESTORE);
            choose(backup);
            // The restore replaces the data, so Client B, added after the backup, is gone.
            waitFor(() -> !window.isRepositoryOpen() || !clients().contains("Client B"));
            System.out.println("restored into " + opened() + ": " + clients());

            // the backup on exit (or close) is named by the second, like the one made at the open
            File backups = backup.getParentFile();
            // The pause moves the clock into a new second, so the close backup cannot take the
            // name of the one made at the open; before records the file list to compare counts
            // against.
            Thread.sleep(1500);
            List<String> before = Arrays.asList(backups.list());
            menu(ActionIds.REPOSITORY_CLOSE);
            waitFor(() -> !window.isRepositoryOpen());
            System.out.println("closed: true");
            waitFor(() -> backups.list().length > before.size());
            System.out.println("backup on close: true");

            File export = new File(data, "export");
            export.mkdir();
            menu(ActionIds.HELP_ABOUT);
            dialog(I18nSupport.getStringWithEllipsis("application.action.exportlog"));
            choose(export);
            // Done as soon as the export folder holds any file.
            waitFor(() -> export.list().length > 0);
            dialog(I18nSupport.getString("common.action.close"));
            System.out.println("log exported: true");

            File opened = new File(data, "opened.txt");
            menu(ActionIds.HELP_CONTENTS);
            menu(ActionIds.HELP_QUICK_START);
            menu(ActionIds.HELP_WHATSNEW);
            // The three help actions each add one line to opened.txt, so the wait ends at exactly
            // three lines; each page is printed with whether its path is an existing file.
            waitFor(() -> opened.exists() && opened.length() > 0 && lines(opened).size() == 3);
            for (String page : lines(opened)) {
                System.out.println("help page " + new File(page).getName() + ": " + new File(page).isFile());
            }
            // After Quit the program should exit by itself within the 60 second pause; if it does
            // not, exit code 2 shows it.
            menu(ActionIds.APPLICATION_EXIT);
            Thread.sleep(60000);
            System.exit(2);
        }

        /**
         * A one-element array lets the lambda on the event thread hand back the result; up to 600
         * checks 100 ms apart, about 60 seconds.
         */
        private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
            boolean[] met = new boolean[1];
            for (int i = 0; i < 600 && !met[0]; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> met[0] = condition.getAsBoolean());
            }
            if (!met[0]) {
                // Frame 1 of a stack trace taken here is the caller of waitFor, so the output
                // tells which step stalled; the showing windows are listed before exit code 3.
                System.out.println("timed out at line " + new Throwable().getStackTrace()[1].getLineNumber());
                for (Window shown : Window.getWindows()) {
                    if (shown.isShowing()) {
                        System.out.println("showing: " + shown);
                    }
                }
                System.exit(3);
            }
        }

        /** Clicks the menu item of the main window's menus that runs the action. */
        private static void menu(com.branolio.common.swing.action.ActionKey id) throws Exception {
            // Each menu is opened with doClick so its items can be searched, then closed again;
            // the found item is clicked in a later event so a modal dialog it opens cannot block
            // this wait.
            waitFor(() -> {
                JMenuBar menuBar = window.getJMenuBar();
                for (int i = 0; i < menuBar.getMenuCount(); i++) {
                    JMenu menu = menuBar.getMenu(i);
                    menu.doClick();
                    JMenuItem item = FirstRun.item(menu, id);
                    if (item != null) {
                        javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
                        SwingUtilities.invokeLater(item::doClick);
                        return true;
                    }
                    javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
                }
                return false;
            });
        }

        /** Clicks the button with the text in the dialog that shows it. */
        private static void dialog(String text) throws Exception {
            // Any showing dialog counts whose button with this text is both visible and enabled;
            // the wait ends once the click is queued.
            waitFor(() -> {
                for (Window shown : Window.getWindows()) {
                    if (shown instanceof JDialog && shown.isShowing() && FirstRun.find(shown, c -> c instanceof AbstractButton
                            && text.equals(((AbstractButton) c).getText()) && c.isShowing() && c.isEnabled()) != null) {
                        FirstRun.click((JDialog) shown, text);
                        return true;
                    }
                }
                return false;
            });
        }

        /** Picks the file or folder in the file chooser that shows. */
        private static void choose(File file) throws Exception {
            // A FolderChooser is given its folder through setSelectedFolder, any other chooser
            // through setSelectedFile; approveSelection then acts as the approve button.
            waitFor(() -> {
                for (Window shown : Window.getWindows()) {
                    javax.swing.JFileChooser chooser = shown.isShowing() ? (javax.swing.JFileChooser) FirstRun.find(shown,
                            c -> c instanceof javax.swing.JFileChooser) : null;
                    if (chooser != null) {
                        if (chooser instanceof com.jidesoft.swing.FolderChooser) {
                            ((com.jidesoft.swing.FolderChooser) chooser).setSelectedFolder(file);
                        } else {
                            chooser.setSelectedFile(file);
                        }
                        chooser.approveSelection();
                        return true;
                    }
                }
                return false;
            });
        }

        /**
         * Wrapped in an unchecked exception because it is called from BooleanSupplier lambdas,
         * which cannot throw IOException.
         */
        private static List<String> lines(File file) {
            try {
                return Files.readAllLines(file.toPath());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Waits until the repository is open again with its views, then returns the folder the
         * settings hold for it.
         */
        private static File opened() throws Exception {
            waitFor(() -> window.isRepositoryOpen() && window.getVisibleViews() != null);
            return com.branolio.common.settings.AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.repositoryDir);
        }

        /**
         * Client names in the order the repository data returns them.
         */
        private static List<String> clients() {
            List<String> names = new ArrayList<String>();
            for (com.branolio.data.Client client : Repository.getInstance().getData().getClients()) {
                names.add(client.getName());
            }
            return names;
        }
    }
}
