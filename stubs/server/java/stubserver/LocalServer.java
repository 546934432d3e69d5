/*
 * Stands in for the app's own radio server (https://stations.example) and its socket.io host
 * (https://socket-host.example:<socket-port>), which cannot be had here. One Jetty server on a
 * loopback port serves the HTTP calls (ApiServlet) and socket.io (Engine.IO 4, the protocol of
 * the app's socket.io-client 2.x) at /socket.io on the same port, which get-radios announces as
 * the app config's socket-port. Socket clients name their room in the query (radio=<urlname>[/<hash>]);
 * each gets `new-song-<room>` with {"now_playing": SongDetails} as a JSON string when it connects
 * (it asked from last-update=0) and whenever its station's song changes.
 *
 * Start: main(port) or LocalServer.start(port) in-process (port 0 picks a free one). The app is
 * pointed at it with -Dradio.server=http://127.0.0.1:<port>.
 */
package stubserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.EngineIoServerOptions;
import io.socket.engineio.server.JettyWebSocketHandler;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.server.NativeWebSocketServletContainerInitializer;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeFilter;

import stubserver.RadioData.Play;
import stubserver.RadioData.Station;

public final class LocalServer {
    private final RadioData data;
    private final ServerState state;
    private final Server jetty;
    private final ServerConnector connector;
    private final EngineIoServer engineIo;
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "radio-server-songs");
        t.setDaemon(true);
        return t;
    });
    /** Connected sockets and the room (radio query value) each asked for. */
    private final Map<SocketIoSocket, String> rooms = new ConcurrentHashMap<>();
    private final Map<String, Long> onAir = new ConcurrentHashMap<>();
    private int boundPort;

    private LocalServer(int port, File dataDir, File stateDir) throws Exception {
        if (System.getProperty("org.eclipse.jetty.LEVEL") == null) System.setProperty("org.eclipse.jetty.LEVEL", "WARN");
        data = new RadioData(dataDir);
        state = new ServerState(stateDir);
        engineIo = new EngineIoServer(EngineIoServerOptions.newFromDefault());
        SocketIoNamespace namespace = new SocketIoServer(engineIo).namespace("/");
        namespace.on("connection", args -> connected((SocketIoSocket) args[0]));

        jetty = new Server();
        connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        context.setContextPath("/");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                engineIo.handleRequest(new HttpServletRequestWrapper(request) {
                    @Override
                    public boolean isAsyncSupported() {
                        return false;
                    }
                }, response);
            }
        }), "/socket.io/*");
        context.addServlet(new ServletHolder(new ApiServlet(data, state)), "/*");
        NativeWebSocketServletContainerInitializer.configure(context, (servletContext, webSockets) ->
                webSockets.addMapping("/socket.io/*", (request, response) -> new JettyWebSocketHandler(engineIo)));
        WebSocketUpgradeFilter.configure(context);
        jetty.setHandler(context);
        jetty.start();
        boundPort = connector.getLocalPort();
        ticker.scheduleAtFixedRate(this::tick, 0, 500, TimeUnit.MILLISECONDS);
    }

    /** Starts with the data in stubs/server/data (or -Dradio.server.data) and state in target/server-state (or -Dradio.server.state). */
    public static LocalServer start(int port) throws Exception {
        return start(port, new File(System.getProperty("radio.server.data", "stubs/server/data")),
                new File(System.getProperty("radio.server.state", "target/server-state")));
    }

    public static LocalServer start(int port, File dataDir, File stateDir) throws Exception {
        return new LocalServer(port, dataDir, stateDir);
    }

    public int port() {
        return boundPort;
    }

    /** The value for the app's radio.server setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The human-readable state file (users, votes, messages, listens). */
    public File stateFile() {
        return state.file();
    }

    public void stop() throws Exception {
        ticker.shutdownNow();
        for (SocketIoSocket socket : rooms.keySet()) socket.disconnect(true);
        engineIo.shutdown();
        jetty.stop();
    }

    private void connected(SocketIoSocket socket) {
        String room = socket.getInitialQuery().get("radio");
        Station station = room == null ? null : data.byUrlname(room.split("/")[0]);
        if (station == null || !station.hasSongs()) {
            socket.disconnect(true);
            return;
        }
        rooms.put(socket, room);
        socket.on("disconnect", args -> rooms.remove(socket));
        long lastUpdate;
        try {
            lastUpdate = Long.parseLong(socket.getInitialQuery().getOrDefault("last-update", "0"));
        } catch (NumberFormatException e) {
            lastUpdate = 0;
        }
        long now = System.currentTimeMillis() / 1000;
        Play play = station.playAt(now);
        if (play != null && play.start > lastUpdate) push(socket, room, play, now);
    }

    /** Twice a second: every station whose song changed tells its listeners. */
    private void tick() {
        try {
            long now = System.currentTimeMillis() / 1000;
            for (Station station : data.stations) {
                Play play = station.playAt(now);
                if (play == null) continue;
                Long before = onAir.put(station.rid, play.number);
                if (before == null || before == play.number) continue;
                for (Map.Entry<SocketIoSocket, String> e : rooms.entrySet()) {
                    try {
                        if (e.getValue().split("/")[0].equals(station.urlname)) push(e.getKey(), e.getValue(), play, now);
                    } catch (RuntimeException gone) {
                        rooms.remove(e.getKey());
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void push(SocketIoSocket socket, String room, Play play, long now) {
        ObjectNode payload = RadioData.JSON.createObjectNode();
        payload.set("now_playing", data.songJson(play, now));
        String base = "http://127.0.0.1:" + port();
        for (Map.Entry<String, List<String>> h : socket.getInitialHeaders().entrySet()) {
            if (h.getKey().equalsIgnoreCase("Host") && !h.getValue().isEmpty()) base = "http://" + h.getValue().get(0);
        }
        synchronized (socket) {
            socket.send("new-song-" + room, payload.toString().replace("{BASE}", base));
        }
    }

    public static void main(String[] args) throws Exception {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Radio server on " + server.baseUrl() + " (socket.io on the same port); state in "
                + server.stateFile().getAbsolutePath());
        System.out.println("Point the app at it with -Dradio.server=" + server.baseUrl());
        server.jetty.join();
    }
}
