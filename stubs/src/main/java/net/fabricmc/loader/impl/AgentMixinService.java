// Stand-in for Fabric Loader (part of stubs/): the Mixin service of the loader's Java agent.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * Mixin's service (named in META-INF/services): classes and their bytes come from the class path's
 * class loader, and Mixin logs to the console (errors and warnings to stderr, info to stdout).
 */
public final class AgentMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {

    /** The service's name, as Mixin prints it. */
    @Override
    public String getName() {
        return "Fabric stand-in agent";
    }

    /** Always usable: the class path is all there is. */
    @Override
    public boolean isValid() {
        return true;
    }

    /** This service finds classes. */
    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    /** This service reads class bytes. */
    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    /** No other transformers. */
    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    /** No tracking of loaded classes. */
    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    /** No audit trail. */
    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    /** Mixin's default platform agent only. */
    @Override
    public Collection<String> getPlatformAgents() {
        return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault");
    }

    /** A container that stands for the whole class path. */
    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    /** A resource of the class path, or null. */
    @Override
    public InputStream getResourceAsStream(final String name) {
        return FabricLoaderImpl.LOADER.getResourceAsStream(name);
    }

    /** Mixin's console logger (the default one discards everything). */
    @Override
    protected ILogger createLogger(final String name) {
        return new LoggerAdapterConsole(name);
    }

    /** Creates Mixin's transformer; Mixin allows this once. */
    IMixinTransformer createTransformer() {
        return getInternal(IMixinTransformerFactory.class).createTransformer();
    }

    /** Unused by Mixin (deprecated there): no URLs. */
    @Override
    @Deprecated
    public URL[] getClassPath() {
        return new URL[0];
    }

    /** Loads and initialises a class. */
    @Override
    public Class<?> findClass(final String name) throws ClassNotFoundException {
        return findClass(name, true);
    }

    /** Loads a class, initialising it if asked. */
    @Override
    public Class<?> findClass(final String name, final boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, FabricLoaderImpl.LOADER);
    }

    /** Loads a class for a Mixin platform agent. */
    @Override
    public Class<?> findAgentClass(final String name, final boolean initialize) throws ClassNotFoundException {
        return findClass(name, initialize);
    }

    /** The class as read from the class path. */
    @Override
    public ClassNode getClassNode(final String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    /** The class as read from the class path (there are no other transformers to run). */
    @Override
    public ClassNode getClassNode(final String name, final boolean runTransformers)
            throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /** The class as read from the class path with the given ClassReader flags. */
    @Override
    public ClassNode getClassNode(final String name, final boolean runTransformers, final int readerFlags)
            throws ClassNotFoundException, IOException {
        final byte[] bytes;
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            bytes = in.readAllBytes();
        }
        final ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }
}
