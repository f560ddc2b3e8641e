// Stand-in for FML's mod discovery, sorting and loading (FMLLoader, ModSorter, ModLoader): finds every
// META-INF/mods.toml on the class path, orders the mods by their AFTER dependencies, constructs each @Mod class, registers
// the mod's @Mod.EventBusSubscriber classes on the FORGE or MOD bus for this dist, and posts events on the mod buses.
package net.minecraftforge.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class ModLoader {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    // a mod of a mods.toml: its mandatory and AFTER dependencies, and what the scan of its class-path root found
    private record ModInfo(String id, List<String> required, List<String> after, List<String> modClasses,
                           List<Map<String, Object>> subscribers) {
    }

    // the mod buses of the loaded mods, in load order
    private static final Map<String, IEventBus> BUSES = new LinkedHashMap<>();

    private ModLoader() {
    }

    // Discovers, sorts and constructs the mods, then posts the registry and capability events.
    public static void loadMods() throws Exception {
        Map<String, ModInfo> mods = new LinkedHashMap<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/mods.toml"))) {
            discover(url, mods);
        }
        List<ModInfo> order = new ArrayList<>();
        for (ModInfo mod : mods.values()) {
            sort(mod, mods, order);
        }
        order.forEach(mod -> ModList.get().modIds.add(mod.id()));
        for (ModInfo mod : order) {
            construct(mod);
        }
        for (ForgeRegistry<?> registry : ForgeRegistry.REGISTRIES.values()) {
            postModBusEvent(new RegisterEvent(registry));
        }
        postModBusEvent(new RegisterCapabilitiesEvent());
        // Epic Fight has every mod build its skills once the registries are filled
        postModBusEvent(new yesman.epicfight.api.forgeevent.SkillBuildEvent());
    }

    // Posts the event on every mod bus in load order, each with its mod active.
    public static void postModBusEvent(Event event) {
        BUSES.forEach((id, bus) -> {
            ModLoadingContext.get().setActiveNamespace(id);
            bus.post(event);
        });
        ModLoadingContext.get().setActiveNamespace("minecraft");
    }

    private static void discover(URL url, Map<String, ModInfo> mods) throws Exception {
        Config toml;
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            toml = new TomlParser().parse(reader);
        }
        // the mod's classes live under the same class-path root (directory or jar) as its mods.toml
        URI uri = url.toURI();
        if (uri.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException alreadyOpen) {
                // opened by an earlier mods.toml of the same jar
            }
        }
        List<ClassNode> annotated = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Path.of(uri).getParent().getParent())) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                if (node.visibleAnnotations != null) {
                    annotated.add(node);
                }
            }
        }
        List<Config> declared = toml.get("mods");
        for (Config declaration : declared) {
            String id = declaration.get("modId");
            List<String> required = new ArrayList<>();
            List<String> after = new ArrayList<>();
            for (Config dependency : toml.<List<Config>>getOrElse(List.of("dependencies", id), List.of())) {
                String target = dependency.get("modId");
                // versionRange is ignored here; FML also checks a mandatory dependency's version.
                if (dependency.<Boolean>getOrElse("mandatory", false)) {
                    required.add(target);
                }
                // Only AFTER orders mods here; FML also honours BEFORE.
                if ("AFTER".equals(dependency.get("ordering"))) {
                    after.add(target);
                }
            }
            ModInfo mod = new ModInfo(id, required, after, new ArrayList<>(), new ArrayList<>());
            for (ClassNode node : annotated) {
                for (AnnotationNode annotation : node.visibleAnnotations) {
                    Map<String, Object> values = values(annotation);
                    if (annotation.desc.equals(MOD) && id.equals(values.get("value"))) {
                        mod.modClasses().add(node.name.replace('/', '.'));
                    }
                    // a subscriber without a modid belongs to the first mod of its mods.toml
                    Object owner = values.getOrDefault("modid", "");
                    if (annotation.desc.equals(SUBSCRIBER) && (id.equals(owner) || "".equals(owner) && declaration == declared.get(0))) {
                        values.put("class", node.name.replace('/', '.'));
                        mod.subscribers().add(values);
                    }
                }
            }
            mods.put(id, mod);
        }
    }

    private static Map<String, Object> values(AnnotationNode annotation) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
            values.put((String) annotation.values.get(i), annotation.values.get(i + 1));
        }
        return values;
    }

    // depth first: a mod joins the order after the mods it loads AFTER
    private static void sort(ModInfo mod, Map<String, ModInfo> mods, List<ModInfo> order) {
        if (order.contains(mod)) {
            return;
        }
        for (String required : mod.required()) {
            if (!mods.containsKey(required)) {
                throw new IllegalStateException("Mod " + mod.id() + " requires mod " + required + ", which is not present");
            }
        }
        // A cycle of AFTER dependencies recurses here until the stack overflows; FML reports it as
        // a loading error.
        for (String after : mod.after()) {
            if (mods.containsKey(after)) {
                sort(mods.get(after), mods, order);
            }
        }
        order.add(mod);
    }

    private static void construct(ModInfo mod) throws Exception {
        ModLoadingContext.get().setActiveNamespace(mod.id());
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        BUSES.put(mod.id(), modBus);
        for (String modClass : mod.modClasses()) {
            Class.forName(modClass).getConstructor().newInstance();
        }
        for (Map<String, Object> subscriber : mod.subscribers()) {
            // enum values come as {descriptor, name}; value (the dists) defaults to both
            Object dists = subscriber.get("value");
            boolean forThisDist = dists == null || ((List<?>) dists).stream().anyMatch(d -> ((String[]) d)[1].equals(FMLEnvironment.dist.name()));
            Object bus = subscriber.get("bus");
            if (forThisDist) {
                (bus != null && ((String[]) bus)[1].equals("MOD") ? modBus : MinecraftForge.EVENT_BUS)
                        .register(Class.forName((String) subscriber.get("class")));
            }
        }
        ModLoadingContext.get().setActiveNamespace("minecraft");
    }
}
