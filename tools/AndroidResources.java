/*
 * Data passes through folders under the build dir in a fixed order. Each AAR is expanded into
 * aar-res under its own name; its res tree is patched in place before its path joins the -S list,
 * and its R.txt path is remembered with its manifest package. The framework-ext apk must exist
 * before the link, because the link names it with -I. The single aapt run writes the app's R into
 * generated-sources/aapt and a merged R.txt into aar-res. Only after that run can the library R
 * classes be written, because their ids come from that file.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run by the pom in generate-sources): unpacks the AndroidX/Material AARs' classes into
 * target/classes, rewrites their res/ into a form Debian's aapt v1 reads, links them with the app's res,
 * manifest and assets in ONE aapt run (R.java + resource apk), and writes each library's R class.
 * Arguments: project dir, build dir, framework-res.apk, android-all jar.
 */
public class AndroidResources {
    /**
     * Libraries whose manifest package equals this one get no R class of their own, because the -J
     * output of the link already holds it.
     */
    static final String APP_PACKAGE = "online.dalvalor.atelier2";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        String frameworkRes = args[2], androidAll = args[3];
        Path aarDir = target.resolve("aars"), work = target.resolve("aar-res"), gen = target.resolve("generated-sources/aapt");
        Path classes = target.resolve("classes");
        // Both output trees are cleared first, so res or R classes of AARs removed since the last
        // run are neither linked nor compiled.
        deleteTree(work);
        deleteTree(gen);
        Files.createDirectories(work);
        Files.createDirectories(gen);
        Files.createDirectories(classes);

        // material first, then appcompat, then the rest: the leftmost -S wins in aapt
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            // The key tests appcompat-resources before appcompat-, because appcompat- also matches
            // it. Ties fall back to the full path, so the order is the same on every run.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted(Comparator.comparingInt(
                    (Path p) -> p.getFileName().toString().startsWith("material-") ? 0
                            : p.getFileName().toString().startsWith("appcompat-resources") ? 1
                            : p.getFileName().toString().startsWith("appcompat-") ? 2 : 3)
                    .thenComparing(Path::toString)).collect(Collectors.toList());
        }
        Map<String, String> libPackages = new LinkedHashMap<>(); // R.txt path -> package
        List<String> resDirs = new ArrayList<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = work.resolve(name);
            Files.createDirectories(out);
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Library jars are expanded over target/classes, so a class found in two jars
                    // ends up as the copy from the later one.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unzip(zip.getInputStream(e), classes);
                    } else if (n.equals("R.txt")) {
                        Files.copy(zip.getInputStream(e), out.resolve("R.txt"), StandardCopyOption.REPLACE_EXISTING);
                    } else if (n.equals("AndroidManifest.xml")) {
                        // The package comes from the first package attribute in the manifest text.
                        // Without one, the library gets no R class.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip.getInputStream(e)));
                        if (m.find()) pkg = m.group(1);
                    } else if (n.startsWith("res/")) {
                        Path f = out.resolve(n);
                        Files.createDirectories(f.getParent());
                        Files.copy(zip.getInputStream(e), f, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            if (pkg != null && Files.exists(out.resolve("R.txt"))) libPackages.put(out.resolve("R.txt").toString(), pkg);
            if (Files.isDirectory(out.resolve("res"))) {
                rewriteRes(out.resolve("res"));
                resDirs.add(out.resolve("res").toString());
            }
        }

        // a framework extension apk with the API 30+ symbols the libraries name (lStar, system colours)
        String extApk = buildFrameworkExtension(target.resolve("framework-ext"), androidAll);

        // -m writes R.java under package folders in the -J dir. --auto-add-overlay lets a later -S
        // dir add resources the earlier ones lack, instead of failing.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        // The -I packages are referenced for linking but not copied into the output.
        // --output-text-symbols writes the merged R.txt, read below, into the work dir.
        cmd.addAll(List.of("-A", target.resolve("generated-assets").toString(),
                "-I", frameworkRes, "-I", extApk,
                "-J", gen.toString(), "--output-text-symbols", work.toString(),
                "-F", target.resolve("atelier2-resources.apk").toString()));
        run(cmd);

        // library R classes: each library's own symbols with the merged ids, not final
        Map<String, String> merged = new HashMap<>();
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) merged.put(p[1] + " " + p[2], p[3]);
        }
        // TreeMaps sort the packages and resource types, so the same inputs always give the same
        // generated source.
        Map<String, Map<String, List<String>>> byPackage = new TreeMap<>();
        for (Map.Entry<String, String> lib : libPackages.entrySet()) {
            if (lib.getValue().equals(APP_PACKAGE)) continue;
            Map<String, List<String>> types = byPackage.computeIfAbsent(lib.getValue(), k -> new TreeMap<>());
            for (String line : Files.readAllLines(Paths.get(lib.getKey()))) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                // A symbol the link did not produce still gets a declaration, an empty array or 0,
                // so library code that names it compiles.
                String value = merged.getOrDefault(p[1] + " " + p[2], p[0].equals("int[]") ? "{ }" : "0");
                String decl = "public static " + p[0] + " " + p[2] + " = " + value + ";";
                List<String> l = types.computeIfAbsent(p[1], k -> new ArrayList<>());
                // Several libraries can share one package, so the same declaration from each is
                // written only once; a repeated field would not compile.
                if (!l.contains(decl)) l.add(decl);
            }
        }
        for (Map.Entry<String, Map<String, List<String>>> e : byPackage.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\npublic final class R {\n");
            for (Map.Entry<String, List<String>> t : e.getValue().entrySet()) {
                sb.append("public static final class ").append(t.getKey()).append(" {\n");
                for (String d : t.getValue()) sb.append(d).append('\n');
                sb.append("}\n");
            }
            sb.append("}\n");
            Path f = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString());
        }
    }

    /** The rewrites that aapt v1 needs in the AARs' resources (aapt2-only forms). */
    static void rewriteRes(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        // Macros are gathered from every file before any rewrite, so a reference resolves even
        // when its macro is defined in another file.
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        for (Path f : files) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Pattern macroRef = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        Pattern styleable = Pattern.compile("<declare-styleable[^>]*>.*?</declare-styleable>", Pattern.DOTALL);
        // Matches an android: attr whose format comes before or after the name. The replacement
        // keeps only <attr name=..., so <attr format="color" name="android:textColor" becomes
        // <attr name="android:textColor".
        Pattern androidFormat = Pattern.compile("<attr (?:format=\"[^\"]*\" )?(name=\"android:[^\"]+\")(?: format=\"[^\"]*\")?");
        for (Path f : files) {
            String s = Files.readString(f), o = s;
            // Values folders, including qualified ones such as values-night, get the element
            // rewrites; layout and other folders only get the id fix.
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            s = macro.matcher(s).replaceAll("");
            // At most five passes resolve macros that name other macros. A name with no definition
            // is put back unchanged, so the loop also ends if such a name remains.
            for (int i = 0; i < 5 && s.contains("@macro/"); i++) {
                Matcher m = macroRef.matcher(s);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(sb);
                s = sb.toString();
            }
            if (values) {
                // A bare id element becomes an item of type id, and a dimen holding a percentage
                // such as 50% becomes an item of type dimen.
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
                // Format attributes are stripped only inside declare-styleable blocks; top-level
                // attrs keep theirs.
                Matcher m = styleable.matcher(s);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(androidFormat.matcher(m.group()).replaceAll("<attr $1")));
                m.appendTail(sb);
                s = sb.toString();
            } else {
                // "@id/title" becomes "@+id/title", so an id that is first named in a reference
                // gets defined there.
                s = s.replace("\"@id/", "\"@+id/");
            }
            if (!s.equals(o)) Files.writeString(f, s);
        }
    }

    /** A package-0x01 apk defining attr/lStar and the color/system_* colours with their real ids. */
    static String buildFrameworkExtension(Path dir, String androidAll) throws Exception {
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // A null parent loader makes android.R come from the android-all jar rather than from this
        // tool's own classpath.
        try (URLClassLoader cl = new URLClassLoader(new URL[] { new File(androidAll).toURI().toURL() }, null)) {
            int lStar = cl.loadClass("android.R$attr").getField("lStar").getInt(null);
            // The public entry pins lStar to the id read from the jar, written as eight hex
            // digits, so anything linked against this apk gets the framework's own id.
            sb.append("<attr name=\"lStar\" format=\"float\"/>\n<public type=\"attr\" name=\"lStar\" id=\"")
                    .append(String.format("0x%08x", lStar)).append("\"/>\n");
            for (Field f : cl.loadClass("android.R$color").getFields()) {
                if (!f.getName().startsWith("system_") || !Modifier.isStatic(f.getModifiers())) continue;
                // Each static system_ colour gets opaque black as its value and a public entry at
                // its framework id.
                sb.append("<color name=\"").append(f.getName()).append("\">#ff000000</color>\n<public type=\"color\" name=\"")
                        .append(f.getName()).append("\" id=\"").append(String.format("0x%08x", f.getInt(null))).append("\"/>\n");
            }
        }
        sb.append("</resources>\n");
        Files.writeString(dir.resolve("res/values/values.xml"), sb.toString());
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        String apk = dir.resolve("framework-ext.apk").toString();
        // -x gives the package the id 0x01, the framework's own, so the ids pinned above lie
        // inside it; the manifest's package android matches this.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk));
        return apk;
    }

    static void run(List<String> cmd) throws Exception {
        // Stderr is merged into stdout and read fully before waitFor, so aapt cannot block on a
        // full pipe while this method waits for it to exit.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = read(p.getInputStream());
        int rc = p.waitFor();
        for (String line : out.split("\n")) {
            // Known aapt warnings about entry counts and framework ids are dropped, and every
            // other non-blank line is echoed.
            if (!line.isBlank() && !line.contains("entry count inconsistent") && !line.contains("beyond type entryCount")
                    && !line.contains("Entry identifier 0x") && !line.contains("Package not found for resource #0101")) System.out.println(line);
        }
        // A non-zero exit fails the build and reports the full command line.
        if (rc != 0) throw new IllegalStateException("aapt failed (" + rc + "): " + String.join(" ", cmd));
    }

    /**
     * Expands a jar stream into dest and replaces existing files. META-INF entries are skipped, so
     * jar manifests and signatures never reach the classes tree.
     */
    static void unzip(InputStream in, Path dest) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path f = dest.resolve(e.getName());
            Files.createDirectories(f.getParent());
            Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Files.walk yields parents before children. Sorting in reverse puts each child first, so
     * every directory is already empty when it is deleted.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
