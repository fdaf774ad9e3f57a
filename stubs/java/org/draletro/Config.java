// Stand-in for the rendering engine's config keys.
package org.draletro;

public class Config {
    public enum ConfigKeys {
        ResourceDir("resource_dir");

        private final String value;

        ConfigKeys(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }
}
