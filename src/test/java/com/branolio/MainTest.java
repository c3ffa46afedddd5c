package com.branolio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Main as the command line does, in a process of its own (Main ends with System.exit).
 */
class MainTest {

    @TempDir
    Path dataPath;

    private static final class Run {
        int exitCode;
        String out;
        String err;
    }

    private Run main(String input, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
                "-Duser.language=" + System.getProperty("user.language"), "-Duser.country=" + System.getProperty("user.country"),
                "-Djava.io.tmpdir=" + dataPath, "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), Main.class.getName()));
        command.addAll(Arrays.asList(args));
        File out = dataPath.resolve("out.txt").toFile();
        File err = dataPath.resolve("err.txt").toFile();
        Process process = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), "Main did not end");
        Run run = new Run();
        run.exitCode = process.exitValue();
        run.out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        run.err = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
        return run;
    }

    private Properties settings() throws Exception {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(dataPath.resolve("branolio.properties").toFile())) {
            props.load(in);
        }
        return props;
    }

    @Test
    void helpPrintsTheOptionsAndExits() throws Exception {
        Run run = main("", "-h");
        assertEquals(0, run.exitCode);
        for (String option : new String[] { "-datapath", "-startup", "-singleinstance", "--server", "--settings-update",
                "--repository-restore", "--repository-create", "--user-add", "--user-update" }) {
            assertTrue(run.out.contains(option), option + " missing from: " + run.out);
        }
    }

    @Test
    void badValuesAreRefusedWithAMessage() throws Exception {
        Run run = main("", "-datapath", dataPath.toString(), "--settings-update", "server-port=eighty");
        assertNotEquals(0, run.exitCode);
        assertTrue(run.err.contains("The value 'eighty' for setting 'server-port' is not a valid number."), run.err);
        assertFalse(dataPath.resolve("branolio.properties").toFile().exists());

        run = main("", "-datapath", dataPath.toString(), "--server", "--user-add", "name=x");
        assertNotEquals(0, run.exitCode);
        assertTrue(run.err.contains("Failed to parse command line parameters"), run.err);
    }

    @Test
    void settingsUpdateIsKeptInTheDataFolderAndReadByALaterRun() throws Exception {
        Run run = main("", "-datapath", dataPath.toString(), "--settings-update", "server-port=8222");
        assertTrue(run.out.contains("Settings updated successfully!"), run.out + run.err);
        assertEquals("8222", settings().getProperty("server.port"));

        File backups = Files.createDirectory(dataPath.resolve("backups")).toFile();
        run = main("", "-datapath", dataPath.toString(), "--settings-update", "backup-dir=" + backups);
        assertTrue(run.out.contains("Settings updated successfully!"), run.out + run.err);
        assertEquals("8222", settings().getProperty("server.port"));
        assertEquals(backups.getAbsolutePath(), settings().getProperty("backup.dir"));
    }

    @Test
    void aCreatedRepositoryIsReadBackWhileUsersAndTheServerWaitForALicence() throws Exception {
        Run run = main("", "-datapath", dataPath.toString(), "--repository-create",
                "admin-name=Admin,admin-username=admin,admin-email=admin@example.com,admin-password=secret");
        assertTrue(run.out.contains("Repository created successfully!"), run.out + run.err);
        assertTrue(dataPath.resolve("data/branolio.script").toFile().exists());

        // the admin is read back from the repository; no licence key is registered, so no user is added
        run = main("admin\nsecret\n", "-datapath", dataPath.toString(), "--user-add",
                "name=Ann,username=ann,email=ann@example.com,role=COWORKER");
        assertTrue(run.err.contains("Unable to find a license key."), run.out + run.err);
        assertFalse(run.out.contains("User added successfully!"));

        run = main("admin\nwrong\n", "-datapath", dataPath.toString(), "--user-update", "username=admin,active=false");
        assertFalse(run.err.contains("Unable to find a license key."), run.out + run.err);
        assertFalse(run.out.contains("User updated successfully!"));

        run = main("", "-datapath", dataPath.toString(), "--server");
        assertTrue(run.err.contains("Unable to find a license key."), run.out + run.err);
    }
}
