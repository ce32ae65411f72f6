package org.linphone.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Stand-in for liblinphone's LpConfig: the [section] key=value file (.linphonerc) read by
 * LinphoneCoreFactory.createLpConfig. A set writes the file at once.
 */
public class LpConfig {
	private final File file;
	private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	LpConfig(String path) {
		file = path == null ? null : new File(path);
		if (file == null || !file.exists()) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				Map<String, String> section = null;
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.startsWith("[") && line.endsWith("]")) {
						section = section(line.substring(1, line.length() - 1).trim());
					} else if (section != null && line.indexOf('=') > 0 && !line.startsWith("#")) {
						int eq = line.indexOf('=');
						section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Map<String, String> section(String name) {
		Map<String, String> section = sections.get(name);
		if (section == null) {
			section = new LinkedHashMap<String, String>();
			sections.put(name, section);
		}
		return section;
	}

	public String getString(String section, String key, String defaultValue) {
		Map<String, String> s = sections.get(section);
		String value = s == null ? null : s.get(key);
		return value == null ? defaultValue : value;
	}

	/** A number other than 0 is true, as liblinphone reads it. */
	public boolean getBool(String section, String key, boolean defaultValue) {
		String value = getString(section, key, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value) != 0;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void setString(String section, String key, String value) {
		if (value == null) {
			section(section).remove(key);
		} else {
			section(section).put(key, value);
		}
		// liblinphone keeps changes in memory until sync() writes the file, but this stub rewrites
		// the whole file on every set.
		save();
	}

	public void setBool(String section, String key, boolean value) {
		setString(section, key, value ? "1" : "0");
	}

	private void save() {
		if (file == null) {
			return;
		}
		try {
			FileWriter writer = new FileWriter(file);
			try {
				for (Map.Entry<String, Map<String, String>> s : sections.entrySet()) {
					writer.write("[" + s.getKey() + "]\n");
					for (Map.Entry<String, String> e : s.getValue().entrySet()) {
						writer.write(e.getKey() + "=" + e.getValue() + "\n");
					}
					writer.write("\n");
				}
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
