// Stand-in for the module loader and the game's main loop: boots FreeFlyModule and runs frames.
package example;

import dev.wasteland.api.ModuleContext;
import dev.wasteland.api.ModuleLogger;
import dev.wasteland.api.annotation.AfterMethod;
import dev.wasteland.api.annotation.AtBoot;
import dev.wasteland.api.annotation.BeforeMethod;
import dev.wasteland.api.annotation.ModifyReturnValue;
import dev.wasteland.freefly.FreeFlyModule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.annotation.Annotation;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zombie.characters.IsoPlayer;
import zombie.core.Core;
import zombie.gameStates.IngameState;
import zombie.input.Mouse;
import zombie.iso.IsoCamera;
import zombie.iso.IsoCell;
import zombie.iso.IsoChunkMap;
import zombie.iso.IsoWorld;
import zombie.iso.PlayerCamera;
import zombie.ui.AtomUI;
import zombie.ui.UIManager;

/**
 * Does the host's part: binds FreeFlyModule's hooks to the stand-in game's methods as the loader
 * does, and runs one game frame for each typed command.
 */
public final class ExampleHost {
    private static final Method ENTER = gameMethod("zombie/gameStates/IngameState", "enter", "()V");
    private static final Method EXIT = gameMethod("zombie/gameStates/IngameState", "exit", "()V");
    static final Method CONSUME_PRESS =
            gameMethod("zombie/ui/AtomUI", "onConsumeMouseButtonDown", "(IDD)Z");
    private static final Method UI_UPDATE = gameMethod("zombie/ui/UIManager", "update", "()V");
    private static final Method CENTER = gameMethod("zombie/iso/PlayerCamera", "center", "()V");
    private final Map<Class<? extends Annotation>, Map<Method, List<Method>>> hooks = Map.of(
            BeforeMethod.class, new HashMap<>(),
            ModifyReturnValue.class, new HashMap<>(),
            AfterMethod.class, new HashMap<>());
    private final IngameState ingameState = new IngameState();
    final AtomUI atomUi = new AtomUI();
    private final PrintStream out;

    /**
     * Starts a new game, with no world and no player, and boots the module into it.
     */
    ExampleHost(PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        IsoWorld.instance = null;
        IsoPlayer.players[0] = null;
        Core.getInstance().zoom[0] = 1F;
        ModuleLogger logger = new ModuleLogger() {
            @Override
            public void info(String event, String format, Object... arguments) {
                out.println("INFO " + event + " " + String.format(Locale.ROOT, format, arguments));
            }

            @Override
            public void error(String event, Throwable error, String format, Object... arguments) {
                out.println("ERROR " + event + " " + String.format(Locale.ROOT, format, arguments)
                        + " " + error.getClass().getName() + ": " + error.getMessage());
            }
        };
        for (Method hook : FreeFlyModule.class.getMethods()) {
            if (hook.isAnnotationPresent(AtBoot.class)) {
                hook.invoke(null, (ModuleContext) () -> logger);
            }
            for (Annotation annotation : hook.getAnnotations()) {
                Class<? extends Annotation> type = annotation.annotationType();
                Map<Method, List<Method>> bound = hooks.get(type);
                if (bound == null) {
                    continue;
                }
                Method target = gameMethod((String) type.getMethod("owner").invoke(annotation),
                        (String) type.getMethod("name").invoke(annotation),
                        (String) type.getMethod("descriptor").invoke(annotation));
                if (target != null) {
                    bound.computeIfAbsent(target, ignored -> new ArrayList<>()).add(hook);
                }
            }
        }
    }

    public static void main(String[] arguments) throws IOException, ReflectiveOperationException {
        ExampleHost host = new ExampleHost(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            host.run(line);
        }
    }

    /**
     * Returns the stand-in game's method that an owner's internal name, a name and a descriptor
     * name, or null when there is none, as the loader then binds nothing.
     */
    private static Method gameMethod(String owner, String name, String descriptor) {
        try {
            for (Method method : Class.forName(owner.replace('/', '.')).getMethods()) {
                String own = MethodType.methodType(method.getReturnType(), method.getParameterTypes())
                        .toMethodDescriptorString();
                if (method.getName().equals(name) && own.equals(descriptor)) {
                    return method;
                }
            }
        } catch (ClassNotFoundException missing) {
            // An owner that the game does not have names no game method.
        }
        return null;
    }

    /**
     * Calls a game method as the loader wraps it: before hooks, the method, return-value hooks
     * (each given the value so far, last), then after hooks. An instance method's hooks get the
     * instance first.
     */
    Object call(Object instance,
            Method target,
            Object... arguments) throws ReflectiveOperationException {
        List<Object> hookArguments = new ArrayList<>(Arrays.asList(arguments));
        if (instance != null) {
            hookArguments.add(0, instance);
        }
        for (Method hook : hooks.get(BeforeMethod.class).getOrDefault(target, List.of())) {
            hook.invoke(null, hookArguments.toArray());
        }
        Object value = target.invoke(instance, arguments);
        for (Method hook : hooks.get(ModifyReturnValue.class).getOrDefault(target, List.of())) {
            List<Object> withValue = new ArrayList<>(hookArguments);
            withValue.add(value);
            value = hook.invoke(null, withValue.toArray());
        }
        for (Method hook : hooks.get(AfterMethod.class).getOrDefault(target, List.of())) {
            hook.invoke(null, hookArguments.toArray());
        }
        return value;
    }

    /**
     * Applies one command and runs one frame: enter, exit, mouse, zoom and bounds changes first,
     * then the UI, then the world step in which player changes happen, then the cameras.
     */
    void run(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split("\\s+");
        Method stateChange = null;
        Runnable worldStep = () -> {
        };
        try {
            switch (words[0] + " " + (words.length - 1)) {
                case "bounds 4" -> {
                    IsoChunkMap chunkMap = new IsoChunkMap(
                            Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                            Integer.parseInt(words[3]), Integer.parseInt(words[4]));
                    IsoWorld.instance = new IsoWorld();
                    IsoWorld.instance.currentCell = new IsoCell();
                    IsoWorld.instance.currentCell.chunkMap[0] = chunkMap;
                }
                case "player 2", "replace 2" -> {
                    float x = Float.parseFloat(words[1]);
                    float y = Float.parseFloat(words[2]);
                    boolean replace = words[0].equals("replace");
                    worldStep = () -> {
                        if (replace || IsoPlayer.players[0] == null) {
                            IsoPlayer.players[0] = new IsoPlayer();
                        }
                        IsoPlayer.players[0].x = x;
                        IsoPlayer.players[0].y = y;
                    };
                }
                case "die 0" -> {
                    IsoPlayer player = IsoPlayer.players[0];
                    if (player == null) {
                        throw new IllegalArgumentException();
                    }
                    worldStep = () -> player.dead = true;
                }
                case "leave 0" -> worldStep = () -> IsoPlayer.players[0] = null;
                case "zoom 1" -> Core.getInstance().zoom[0] = Float.parseFloat(words[1]);
                case "press 2", "press 3", "drag 2" -> {
                    int x = Integer.parseInt(words[1]);
                    int y = Integer.parseInt(words[2]);
                    if (words.length == 4 && !words[3].equals("ui")) {
                        throw new IllegalArgumentException();
                    }
                    if (words[0].equals("press")) {
                        Mouse.middlePressed = true;
                        atomUi.takesPress = words.length == 4;
                    }
                    Mouse.x = x;
                    Mouse.y = y;
                    Mouse.middleDown = true;
                }
                case "release 0" -> {
                    Mouse.middleDown = false;
                    Mouse.middleReleased = true;
                }
                case "enter 0" -> stateChange = ENTER;
                case "exit 0" -> stateChange = EXIT;
                default -> throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException unknown) {
            System.err.println("skipped: " + line);
            return;
        }
        if (stateChange != null) {
            call(ingameState, stateChange);
        }
        if (Mouse.middlePressed) {
            call(atomUi, CONSUME_PRESS, 2, (double) Mouse.x, (double) Mouse.y);
        }
        call(null, UI_UPDATE);
        worldStep.run();
        for (PlayerCamera camera : IsoCamera.cameras) {
            call(camera, CENTER);
        }
        PlayerCamera camera = IsoCamera.cameras[0];
        out.printf(Locale.ROOT, "camera %.4f %.4f%n", camera.deferedX, camera.deferedY);
        Mouse.middlePressed = false;
        Mouse.middleReleased = false;
    }
}
