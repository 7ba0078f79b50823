/*
 * Mirrors the app's sources minus a left-out list, then unpacks the AAR dependencies, links their
 * resources with the app's through aapt, and compiles the generated R sources into the class
 * output. main runs every step in order and sets the static paths that the helpers read, so the
 * helpers only work after main has set them. A SHA-256 fingerprint decides whether the
 * unpack-and-link work runs again. It covers the AAR lists and the paths, sizes and timestamps of
 * the resource, asset, manifest and tool files. Record files under target/aar let each run remove
 * what the previous run unzipped.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * The build's Android step, run by Maven (antrun) in generate-sources with the JDK's source launcher:
 *   java build/AarTool.java BASEDIR FRAMEWORK_RES_APK INCLUDED_SOURCES_DIR
 *
 * 1. Copies src/main/java, less the sources that build/left-out.txt names, to INCLUDED_SOURCES_DIR: kotlinc and
 *    javac compile that copy.
 * 2. Explodes the AARs listed by dependency:build-classpath (target/aar/main-aars.txt, test-aars.txt), unzips their
 *    classes into target/classes (test-only AARs: target/test-classes), and rewrites the aapt2-only syntax of their res/.
 * 3. Links the app's res/ with the libraries' res/ by Debian's aapt into target/resources.ap_ (Robolectric loads it),
 *    and compiles the R classes of the app and of every library package with resources into target/classes.
 * Steps 2 and 3 are skipped when nothing they read has changed (target/aar/stamp).
 */
public class AarTool {
    /**
     * Set once at the start of main; fingerprint and unzipClasses resolve their paths against
     * these, so they cannot be called before main assigns them.
     */
    static Path base, target, aarDir;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        Path frameworkRes = Paths.get(args[1]);
        Path included = Paths.get(args[2]);
        target = base.resolve("target");
        aarDir = target.resolve("aar");
        // Runs before the up-to-date check, so the source mirror is refreshed on every run, even
        // when the AAR work is skipped.
        copySources(base.resolve("src/main/java"), base.resolve("build/left-out.txt"), included);

        List<Path> mainAars = readList(aarDir.resolve("main-aars.txt"));
        List<Path> testAars = readList(aarDir.resolve("test-aars.txt"));
        // An AAR on both classpaths stays only in the main list, so it is unzipped once, into
        // target/classes.
        testAars.removeAll(mainAars);
        Path stamp = aarDir.resolve("stamp");
        String fingerprint = fingerprint(mainAars, testAars);
        // Skips only when the stored fingerprint matches exactly and the linked package still
        // exists. The stamp is written last, so a run that throws keeps the old stamp, and the
        // next run tries again.
        if (Files.exists(stamp) && Files.readString(stamp).equals(fingerprint)
                && Files.exists(target.resolve("resources.ap_"))) {
            System.out.println("AarTool: up to date");
            return;
        }
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        List<Path> assetDirs = new ArrayList<>();
        unzipClasses(mainAars, "main", target.resolve("classes"), resDirs, packages, assetDirs);
        unzipClasses(testAars, "test", target.resolve("test-classes"), null, null, null);

        Path rJava = aarDir.resolve("r-java");
        // Emptied first so that R sources from a library that is no longer a dependency are not
        // compiled again.
        deleteTree(rJava);
        Files.createDirectories(rJava);
        Path assets = aarDir.resolve("assets");
        deleteTree(assets);
        Files.createDirectories(assets);
        // Library assets are copied before the app's, so an app asset with the same relative path
        // overwrites the library's.
        for (Path dir : assetDirs) copyTree(dir, assets);
        if (Files.isDirectory(base.resolve("src/main/assets"))) copyTree(base.resolve("src/main/assets"), assets);

        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes.toString(), "-J", rJava.toString(),
                "-F", target.resolve("resources.ap_").toString(), "-A", assets.toString()));
        // aapt gives precedence to the first -S directory that holds a resource, so the app's res
        // is passed before every library's.
        if (Files.isDirectory(base.resolve("src/main/res"))) {
            cmd.add("-S");
            cmd.add(base.resolve("src/main/res").toString());
        }
        for (Path dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir.toString());
        }
        // Makes aapt write an R class for each library package too, with the same ids as the
        // app's; two packages p1 and p2 are passed as p1:p2.
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        run(cmd);
        // Compiles every R source under r-java, for the app and the libraries alike.
        compileR(rJava, target.resolve("classes"));
        // the app's R ids are constants inlined by javac: make maven-compiler-plugin recompile everything
        try (Stream<Path> s = Files.walk(target.resolve("maven-status"))) {
            // Only the inputFiles.lst records are deleted. When maven-status does not exist,
            // Files.walk throws NoSuchFileException, which is caught and ignored.
            for (Path p : s.filter(p -> p.getFileName().toString().equals("inputFiles.lst")).toList()) Files.delete(p);
        } catch (NoSuchFileException ignored) {
        }
        // Reached only after aapt and javac have both succeeded.
        Files.writeString(stamp, fingerprint);
    }

    /**
     * Mirrors src into dst, leaving out the paths listed in leftOutFile. Only changed files are
     * copied, and mirrored files that are no longer kept are deleted. A missing list leaves
     * nothing out.
     */
    static void copySources(Path src, Path leftOutFile, Path dst) throws IOException {
        Set<String> leftOut = new HashSet<>();
        if (Files.exists(leftOutFile)) {
            for (String line : Files.readAllLines(leftOutFile)) {
                // Text after '#' is dropped and blank lines are ignored; entries are paths
                // relative to src with '/' separators.
                String path = line.replaceAll("#.*", "").trim();
                if (!path.isEmpty()) leftOut.add(path);
            }
        }
        Set<String> kept = new HashSet<>();
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).toList()) {
                // Separators become '/' so the relative path matches the list's entries on any
                // platform.
                String rel = src.relativize(p).toString().replace(File.separatorChar, '/');
                // An entry ending in '/' leaves out a whole folder by prefix, and any other entry
                // leaves out one exact file. For example, 'a/b/' skips a/b/C.kt and a/b/c/D.kt,
                // while 'a/B.kt' skips only that file.
                if (leftOut.contains(rel) || leftOut.stream().anyMatch(d -> d.endsWith("/") && rel.startsWith(d))) continue;
                kept.add(rel);
                Path out = dst.resolve(rel);
                // An equal timestamp and size count as unchanged. COPY_ATTRIBUTES carries the
                // source timestamp over, so an untouched file is not rewritten on later runs.
                if (Files.exists(out) && Files.getLastModifiedTime(out).equals(Files.getLastModifiedTime(p))
                        && Files.size(out) == Files.size(p)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        // Deletes every file in dst that the walk above did not keep, such as a source that was
        // newly left out or deleted; empty folders stay.
        if (Files.isDirectory(dst)) {
            try (Stream<Path> s = Files.walk(dst)) {
                for (Path p : s.filter(Files::isRegularFile).toList()) {
                    if (!kept.contains(dst.relativize(p).toString().replace(File.separatorChar, '/'))) Files.delete(p);
                }
            }
        }
    }

    /**
     * Splits a classpath joined by the path separator and keeps only the .aar entries; a missing
     * file gives an empty list.
     */
    static List<Path> readList(Path file) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(file)) return out;
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
            if (s.endsWith(".aar")) out.add(Paths.get(s));
        }
        return out;
    }

    /**
     * Hashes the AAR lists as List.toString prints them. For every regular file under the four
     * roots it adds the path, size and modification time, but not the file's contents. A root that
     * does not exist is skipped.
     */
    static String fingerprint(List<Path> mainAars, List<Path> testAars) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        StringBuilder sb = new StringBuilder();
        sb.append(mainAars).append(testAars);
        for (String dir : List.of("src/main/res", "src/main/assets", "build/AarTool.java", "src/main/AndroidManifest.xml")) {
            Path p = base.resolve(dir);
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                // Sorted so that the same tree always yields the same string, whatever order the
                // file system lists it in.
                for (Path f : s.filter(Files::isRegularFile).sorted().toList()) {
                    sb.append(f).append(Files.size(f)).append(Files.getLastModifiedTime(f)).append('\n');
                }
            }
        }
        return HexFormat.of().formatHex(md.digest(sb.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** Explodes each AAR and unzips its jars into classesDir; what was unzipped the last time is removed first. */
    static void unzipClasses(List<Path> aars, String kind, Path classesDir, List<Path> resDirs, List<String> packages,
                             List<Path> assetDirs) throws IOException {
        // The record lists the entry names this kind unzipped last time. Deleting them first
        // clears the classes of dropped or changed AARs, and the entries still needed are written
        // again below.
        Path record = aarDir.resolve("unzipped-" + kind + ".txt");
        if (Files.exists(record)) {
            for (String rel : Files.readAllLines(record)) Files.deleteIfExists(classesDir.resolve(rel));
        }
        Set<String> unzipped = new TreeSet<>();
        Path explodeRoot = aarDir.resolve(kind);
        deleteTree(explodeRoot);
        for (Path aar : aars) {
            // The folder name joins the AAR's third ancestor directory and its file name without
            // .aar; for a/b/c/d/x-1.aar it is b.x-1.
            String name = aar.getParent().getParent().getParent().getFileName() + "." + aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = explodeRoot.resolve(name);
            // A null record keeps META-INF and records nothing; only the jars' entries are tracked
            // for the next run.
            unzip(aar, dir, null);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    jars.addAll(s.filter(p -> p.toString().endsWith(".jar")).toList());
                }
            }
            // Entries are overwritten in list order, so when two jars hold the same class, the
            // later jar's copy stays.
            for (Path jar : jars) unzip(jar, classesDir, unzipped);
            // Only the main kind passes lists. A res folder without any regular file is left out
            // of the link.
            if (resDirs != null && Files.isDirectory(dir.resolve("res")) && hasFiles(dir.resolve("res"))) {
                fixResources(dir.resolve("res"));
                resDirs.add(dir.resolve("res"));
                // Takes the first package attribute in the manifest. Without a match the res
                // folder is still linked but adds no extra R package, and a package already listed
                // is not added twice.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
            if (assetDirs != null && Files.isDirectory(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets"));
        }
        // With an empty AAR list nothing has created aarDir yet, so it is created before the
        // record is written.
        Files.createDirectories(aarDir);
        // The TreeSet writes the record sorted and without duplicates.
        Files.write(record, unzipped);
    }

    /**
     * True on the first regular file anywhere below dir; folders alone do not count.
     */
    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    static void unzip(Path zip, Path dest, Set<String> record) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directories are always skipped. META-INF entries other than .kotlin_module files
                // are skipped only when recording, that is, when a jar is unzipped into a classes
                // folder. An exploded AAR keeps them.
                if (e.isDirectory() || e.getName().startsWith("META-INF/") && !e.getName().endsWith(".kotlin_module") && record != null) continue;
                Path out = dest.resolve(e.getName()).normalize();
                // The normalised target must stay under dest; an entry whose name leads outside it
                // is skipped.
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                // Stores the entry name, which unzipClasses later resolves against classesDir to
                // delete the file.
                if (record != null) record.add(e.getName());
            }
        }
    }

    /** Rewrites what only aapt2 reads into what aapt reads. */
    static void fixResources(Path res) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.filter(Files::isDirectory).toList();
        }
        for (Path dir : dirs) {
            // Drops any folder with a -vN qualifier above 29; for example, values-v31 is deleted
            // and values-v29 is kept.
            Matcher v = Pattern.compile("-v(\\d+)").matcher(dir.getFileName().toString());
            if (v.find() && Integer.parseInt(v.group(1)) > 29) {
                deleteTree(dir); // newer than the framework-res that aapt links against
                continue;
            }
            // Only folders whose names start with values get the definition rewrites; all others
            // get their id references rewritten.
            boolean values = dir.getFileName().toString().startsWith("values");
            try (Stream<Path> s = Files.list(dir)) {
                for (Path f : s.filter(p -> p.toString().endsWith(".xml")).toList()) {
                    String xml = Files.readString(f);
                    String fixed = xml;
                    if (values) {
                        // <id name="x"/> becomes <item type="id" name="x"/>. An android: attr
                        // loses its format attribute whether format comes before or after name.
                        fixed = fixed.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        fixed = fixed.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                        fixed = fixed.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
                    } else {
                        // Every ="@id/ becomes ="@+id/, so an id that is only referenced is
                        // declared by the link instead of being looked up.
                        fixed = fixed.replace("=\"@id/", "=\"@+id/");
                    }
                    // Written only when a rule changed the text, so untouched files keep their
                    // timestamp.
                    if (!fixed.equals(xml)) Files.writeString(f, fixed);
                }
            }
        }
    }

    /**
     * Compiles every generated R source in-process with the JDK's javac into classes, for release
     * 17; any compile error throws.
     */
    static void compileR(Path rJava, Path classes) throws IOException {
        List<File> files;
        try (Stream<Path> s = Files.walk(rJava)) {
            files = s.filter(p -> p.toString().endsWith(".java")).map(Path::toFile).toList();
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            boolean ok = javac.getTask(null, fm, null, List.of("--release", "17", "-d", classes.toString(), "-nowarn"),
                    null, fm.getJavaFileObjectsFromFiles(files)).call();
            if (!ok) throw new IllegalStateException("R classes did not compile");
        }
    }

    static void run(List<String> cmd) throws Exception {
        // stderr is merged into stdout and read to the end before waitFor, so aapt cannot stall on
        // a full output pipe. Lines containing 'entry count inconsistent' are dropped from the
        // log.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.contains("entry count inconsistent")) System.out.println(line);
            }
        }
        // A nonzero exit stops the build before R is compiled or the stamp is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.filter(Files::isRegularFile).toList()) {
                // Keeps each file's path relative to from; existing files in to are overwritten.
                Path out = to.resolve(from.relativize(p).toString());
                Files.createDirectories(out.getParent());
                Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts every child before its parent, so each folder is already empty
            // when it is deleted. A missing dir is a no-op.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
