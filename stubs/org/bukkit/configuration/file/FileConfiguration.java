/* Stand-in for the Bukkit API (no registry here serves it): only the members this plug-in calls. */
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A YAML file's settings, read by dotted paths such as "mysql.host". */
public class FileConfiguration {
	private final Map<String, Object> root;

	public FileConfiguration(InputStream yaml) {
		this.root = new Yaml().load(yaml);
	}

	public String getString(String path) {
		Object value = root;
		for (String key : path.split("\\."))
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		return value == null ? null : value.toString();
	}
}
