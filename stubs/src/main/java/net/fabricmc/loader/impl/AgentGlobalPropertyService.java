// Stand-in for Fabric Loader (part of stubs/): Mixin's global properties, kept in a map.
package net.fabricmc.loader.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

/** Mixin's global property store (named in META-INF/services). */
public final class AgentGlobalPropertyService implements IGlobalPropertyService {

    /** A property key: its name. */
    private record Key(String name) implements IPropertyKey {
    }

    /** The values set, by key. */
    private final Map<IPropertyKey, Object> values = new ConcurrentHashMap<>();

    /** The key with the given name. */
    @Override
    public IPropertyKey resolveKey(final String name) {
        return new Key(name);
    }

    /** The value of the key, or null. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(final IPropertyKey key) {
        return (T) values.get(key);
    }

    /** Sets the value of the key; null removes it. */
    @Override
    public void setProperty(final IPropertyKey key, final Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /** The value of the key, or the given default. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(final IPropertyKey key, final T defaultValue) {
        return (T) values.getOrDefault(key, defaultValue);
    }

    /** The value of the key as a string, or the given default. */
    @Override
    public String getPropertyString(final IPropertyKey key, final String defaultValue) {
        final Object value = values.get(key);
        return value != null ? value.toString() : defaultValue;
    }
}
