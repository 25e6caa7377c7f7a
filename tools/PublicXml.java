/*
 * Builds a values/public.xml that fixes each resource found in the given res folders to the id the
 * committed R.java gives it. readR turns R.java into type, name and id. scan, using attr and add,
 * collects the resource names per type from every file under each res folder. main joins the two,
 * keeping only names R.java has, and writes the result. Types keep the order they are first found
 * in; names are sorted.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes a values/public.xml that pins every resource that exists in the given res folders to its id in the
 * committed R.java, so that aapt's resource table matches the R that javac compiles.
 * Usage: java PublicXml.java R.java out/values/public.xml resDir...
 */
public class PublicXml {

	public static void main(String[] args) throws IOException {
		Map<String, Map<String, String>> r = readR(Files.readString(Path.of(args[0])));
		Map<String, Set<String>> present = new LinkedHashMap<>();
		for (int i = 2; i < args.length; i++) {
			Path res = Path.of(args[i]);
			if (!Files.isDirectory(res)) continue;
			try (Stream<Path> files = Files.walk(res)) {
				for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
					// ISO-8859-1 maps every byte to a character, so images and other binary files
					// read without a decoding error.
					scan(res.relativize(f), Files.readString(f, java.nio.charset.StandardCharsets.ISO_8859_1), present);
				}
			}
		}
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		present.forEach((type, names) -> {
			for (String name : names) {
				// R field names use underscores where style names have dots, so Theme.App is
				// looked up as Theme_App; names with no field in R.java are left out.
				String id = r.getOrDefault(type, Map.of()).get(name.replace('.', '_'));
				if (id == null) continue;
				// An id is declared with an item as well as given its public id.
				if (type.equals("id")) out.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
				out.append("  <public type=\"").append(type).append("\" name=\"").append(name)
						.append("\" id=\"").append(id).append("\"/>\n");
			}
		});
		Path target = Path.of(args[1]);
		Files.createDirectories(target.getParent());
		Files.writeString(target, out.append("</resources>\n"));
	}

	/** type -> (name -> id as 0x...) from the R classes' int fields. */
	static Map<String, Map<String, String>> readR(String java) {
		Map<String, Map<String, String>> r = new LinkedHashMap<>();
		// The first alternative sets the current type from each nested R class; the second takes
		// an int field in decimal or hex.
		Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+) *= *(0x[0-9a-fA-F]+|\\d+);").matcher(java);
		String type = null;
		while (m.find()) {
			// Styleable fields are skipped; every other value ends as eight hex digits, e.g.
			// 2130837504 becomes 0x7f020000.
			if (m.group(1) != null) type = m.group(1);
			else if (!type.equals("styleable"))
				r.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(m.group(2),
						String.format("0x%08x", Long.decode(m.group(3))));
		}
		return r;
	}

	static void scan(Path rel, String text, Map<String, Set<String>> present) {
		// Qualifiers are dropped, so drawable-hdpi counts as drawable.
		String dir = rel.getName(0).toString().split("-")[0];
		String file = rel.getFileName().toString();
		// Outside values a file is one resource named up to its first dot, so icon.9.png gives
		// icon.
		if (!dir.equals("values")) add(present, dir, file.substring(0, file.indexOf('.')));
		else {
			Matcher m = Pattern.compile("<(string|color|dimen|style|attr|array|string-array|integer-array|bool|integer|plurals|item)\\b([^>]*)>").matcher(text);
			while (m.find()) {
				String name = attr(m.group(2), "name"), type = m.group(1);
				if (name == null || name.startsWith("android:")) continue;
				// An item takes its type from its type attribute and is skipped without one; both
				// array kinds count as array.
				if (type.equals("item")) type = attr(m.group(2), "type");
				else if (type.endsWith("-array")) type = "array";
				if (type != null) add(present, type, name);
			}
			// Each enum or flag name also counts as an id.
			Matcher e = Pattern.compile("<(enum|flag)\\b[^>]*name=\"(\\w+)\"").matcher(text);
			while (e.find()) add(present, "id", e.group(2));
		}
		// Runs for values files too, so every @+id/ in any file adds an id.
		Matcher ids = Pattern.compile("@\\+id/(\\w+)").matcher(text);
		while (ids.find()) add(present, "id", ids.group(1));
	}

	static String attr(String attrs, String key) {
		Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]+)\"").matcher(attrs);
		return m.find() ? m.group(1) : null;
	}

	static void add(Map<String, Set<String>> present, String type, String name) {
		present.computeIfAbsent(type, t -> new TreeSet<>()).add(name);
	}
}
