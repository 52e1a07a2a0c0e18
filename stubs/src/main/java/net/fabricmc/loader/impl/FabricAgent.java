// Stand-in for Fabric Loader (part of stubs/): the Java agent that boots Mixin with the mods' configs.
package net.fabricmc.loader.impl;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

/**
 * The loader's Java agent ({@code -javaagent:stubs.jar}, for the server's start and for tests): boots
 * Mixin and MixinExtras with the mixin configs of every fabric.mod.json on the class path, then hands
 * each class that is loaded, except the skipped packages, to Mixin's transformer.
 * <p>
 * A class that Mixin fails on (a required mixin that does not apply, say) is reported on stderr.
 */
public final class FabricAgent {

    /** Classes not handed to Mixin: the JDK's, Mixin's, ASM's, MixinExtras' and the agent's own. */
    private static final List<String> SKIPPED = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/asm/", "com/llamalad7/mixinextras/", "net/fabricmc/loader/impl/");

    private FabricAgent() {
    }

    /** Boots Mixin for the mods on the class path and registers the class transformer. */
    public static void premain(final String args, final Instrumentation instrumentation) throws Exception {
        final Map<String, String> configs = FabricLoaderImpl.INSTANCE.getMixinConfigs();
        // Mixin's own services (LaunchWrapper, ModLauncher) come first on the class path, and looking
        // one of them up throws NoClassDefFoundError before ours is reached: name ours directly.
        if (System.getProperty("mixin.service") == null) {
            System.setProperty("mixin.service", AgentMixinService.class.getName());
        }
        MixinBootstrap.init();
        for (final Map.Entry<String, String> config : configs.entrySet()) {
            if (FabricLoaderImpl.LOADER.getResource(config.getKey()) == null) {
                throw new IllegalStateException("Mixin config " + config.getKey() + " of mod " + config.getValue()
                        + " is missing");
            }
            Mixins.addConfiguration(config.getKey());
        }
        // Mixin's messages then name the mod of each config.
        for (final Config config : Mixins.getConfigs()) {
            if (configs.containsKey(config.getName())) {
                config.getConfig().decorate(FabricUtil.KEY_MOD_ID, configs.get(config.getName()));
            }
        }
        final Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        try {
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (final InvocationTargetException e) {
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw (Exception) e.getCause();
        }
        final MixinEnvironment environment = MixinEnvironment.getCurrentEnvironment();
        // Always the server side in this stub; Fabric Loader takes the side from the environment
        // it was launched in.
        environment.setSide(MixinEnvironment.Side.SERVER);
        final IMixinTransformer transformer = ((AgentMixinService) MixinService.getService()).createTransformer();
        MixinExtrasBootstrap.init();
        // Select and prepare the configs now, so that a broken config stops the start here.
        transformer.couldTransformClass(environment, FabricAgent.class.getName());
        instrumentation.addTransformer(new MixinClassFileTransformer(transformer));
    }

    /** Hands classes to Mixin's transformer. */
    private record MixinClassFileTransformer(IMixinTransformer mixin) implements ClassFileTransformer {

        /** The class as Mixin transforms it, or null to leave it as it is. */
        @Override
        public byte[] transform(final ClassLoader loader, final String className, final Class<?> redefined,
                final ProtectionDomain domain, final byte[] bytes) {
            if (className == null || redefined != null || loader == null
                    || loader == ClassLoader.getPlatformClassLoader()
                    || SKIPPED.stream().anyMatch(className::startsWith)) {
                return null;
            }
            final String name = className.replace('/', '.');
            try {
                final byte[] transformed = mixin.transformClassBytes(name, name, bytes);
                return transformed == bytes ? null : transformed;
            } catch (final Throwable e) {
                // The JVM drops what a transformer throws: report it here.
                System.err.println("[FabricAgent] Mixin failed on class " + name + ":");
                e.printStackTrace();
                return null;
            }
        }
    }
}
