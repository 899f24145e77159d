/*
 * Stand-in for the home controller (not the real controller, which commands other machines):
 * a plain server on loopback that keeps real state, changes it on the app's commands and answers
 * from it. It speaks the app's TCP text protocol and serves its HTTP files.
 *
 *   java stubs/controller/ControllerStub.java <port> <state file> <http port>
 *
 * The state file (see state.properties) gives the credentials, the relays, dimmers, PWM outputs,
 * sensors, thermostat bindings and the alarm relays. The HTTP side, with Basic auth, keeps the
 * icons backup (/backup.jsn, PUT and GET) and serves the speech dictionaries
 * (/dict/<name>.jsn) from the dict folder beside the state file.
 */
package controller;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Properties;
import java.util.TreeMap;

public final class ControllerStub {

    /** Anything the controller describes by name. */
    public static class Thing {
        public String description;
    }

    /** One switchable or dimmable thing: a relay, a dimmer or a PWM output. */
    public static final class Output extends Thing {
        public final boolean dimmable;
        public int level;
        public int lastLevel = 255;
        public int sensor;
        public int min;
        public int max;

        Output(String description, boolean dimmable, int level) {
            this.description = description;
            this.dimmable = dimmable;
            this.level = level;
        }

        void set(int newLevel) {
            if (newLevel > 0) lastLevel = newLevel;
            level = newLevel;
        }

        String cell(char type) {
            return type + String.format("%03d", level);
        }
    }

    /** A temperature or humidity sensor. */
    public static final class Sensor extends Thing {
        public int value;

        Sensor(String description, int value) {
            this.description = description;
            this.value = value;
        }
    }

    public final String username;
    public final String password;
    public final TreeMap<Integer, Output> relays = new TreeMap<>();
    public final TreeMap<Integer, Output> dimmers = new TreeMap<>();
    public final TreeMap<Integer, Output> outputs = new TreeMap<>();
    public final TreeMap<Integer, Sensor> temperatures = new TreeMap<>();
    public final TreeMap<Integer, Sensor> humidities = new TreeMap<>();
    public final java.util.Set<Integer> alarmRelays = new java.util.TreeSet<>();
    public final ServerSocket server;
    public final java.util.List<Socket> connections = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final HttpServer http;
    public final Path dictionaries;
    public volatile String backup;

    public ControllerStub(int port, String stateFile, int httpPort) throws IOException {
        Properties state = new Properties();
        try (InputStream in = new FileInputStream(stateFile)) {
            state.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        username = state.getProperty("username");
        password = state.getProperty("password");
        for (String key : state.stringPropertyNames()) {
            String[] name = key.split("\\.");
            String[] value = state.getProperty(key).split(",");
            if (name.length < 2) continue;
            int n = name.length == 2 ? Integer.parseInt(name[1]) : Integer.parseInt(name[2]);
            switch (name[0]) {
                case "relay": relays.put(n, new Output(value[0], false, Integer.parseInt(value[1]))); break;
                case "dimmer": dimmers.put(n, new Output(value[0], true, Integer.parseInt(value[1]))); break;
                case "output": outputs.put(n, new Output(value[0], value[1].equals("W"), Integer.parseInt(value[2]))); break;
                case "temperature": temperatures.put(n, new Sensor(value[0], Integer.parseInt(value[1]))); break;
                case "humidity": humidities.put(n, new Sensor(value[0], Integer.parseInt(value[1]))); break;
                default: break;
            }
        }
        for (String key : state.stringPropertyNames()) {
            String[] name = key.split("\\.");
            String[] value = state.getProperty(key).split(",");
            if (name[0].equals("thermostat")) {
                Output output = (name[1].equals("relay") ? relays : outputs).get(Integer.parseInt(name[2]));
                output.sensor = Integer.parseInt(value[0]);
                output.min = Integer.parseInt(value[1]);
                output.max = Integer.parseInt(value[2]);
            }
        }
        for (String relay : state.getProperty("alarm", "").split(",")) {
            if (!relay.isEmpty()) alarmRelays.add(Integer.parseInt(relay.trim()));
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "controller-stub");
        acceptor.setDaemon(true);
        acceptor.start();
        dictionaries = Paths.get(stateFile).toAbsolutePath().getParent().resolve("dict");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
        for (Socket connection : connections) connection.close();
        http.stop(0);
    }

    /** The HTTP side: Basic auth, the icons backup and the speech dictionaries. */
    void handle(HttpExchange exchange) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        int status = 404;
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else if (path.equals("/backup.jsn") && exchange.getRequestMethod().equals("PUT")) {
            // the app writes a header block before the JSON; the JSON follows the blank line
            String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            backup = sent.substring(sent.indexOf("\n\n") + 2);
            status = 200;
        } else if (path.equals("/backup.jsn") && backup != null) {
            body = backup.getBytes(StandardCharsets.UTF_8);
        } else if (path.matches("/dict/\\w+\\.jsn") && Files.exists(dictionaries.resolve(path.substring(6)))) {
            body = Files.readAllBytes(dictionaries.resolve(path.substring(6)));
        }
        if (body != null) status = 200;
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }

    void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                connections.add(socket);
                Thread connection = new Thread(() -> serve(socket), "controller-stub-connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the app's lines; commands are obeyed only after the right credentials line. */
    void serve(Socket socket) {
        String credentials = Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        boolean authorized = false;
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int read;
            while ((read = in.read()) != -1) {
                if (read == 0 || read == '\r') continue;
                if (read != '\n') {
                    line.write(read);
                    continue;
                }
                String text = line.toString(StandardCharsets.UTF_8.name());
                line.reset();
                if (text.isEmpty()) continue;
                if (text.matches("[A-Za-z0-9+/]+=*")) {
                    authorized = text.equals(credentials);
                    continue;
                }
                String reply = text.equals(".") ? ping() : authorized ? obey(text) : "";
                out.write(reply.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    synchronized String ping() {
        for (int relay : alarmRelays) {
            Output output = relays.get(relay);
            if (output != null && output.level > 0) return "!\n";
        }
        return ".\n";
    }

    /** Carries out one command line (several joined by '&') and returns the replies. */
    public synchronized String obey(String text) {
        StringBuilder reply = new StringBuilder();
        for (String command : text.split("&")) {
            switch (command) {
                case "?D": reply.append(descriptions()); continue;
                case "?R": reply.append(relayStates()); continue;
                case "?F": reply.append(cells('F', dimmers, 13, 'F')); continue;
                case "?P": reply.append(cells('P', outputs, 256, ' ')); continue;
                case "?T": reply.append(values('T', temperatures, 0)); continue;
                case "?H": reply.append(values('H', humidities, -1)); continue;
                case "?C": reply.append(thermostats()); continue;
                default: break;
            }
            int equals = command.indexOf('=');
            if (equals < 0) continue;
            String name = command.substring(0, equals);
            int value;
            int number;
            try {
                value = Integer.parseInt(command.substring(equals + 1).trim());
                number = name.contains("*") ? Integer.parseInt(name.substring(name.indexOf('*') + 1)) : value;
            } catch (NumberFormatException e) {
                continue;
            }
            Output relay = relays.get(number);
            Output dimmer = dimmers.get(number);
            Output output = outputs.get(number);
            switch (name.contains("*") ? name.substring(0, name.indexOf('*')) : name) {
                case "r_INV": if (relay != null) relay.set(relay.level > 0 ? 0 : 1); break;
                case "r_ON": if (relay != null) relay.set(1); break;
                case "f_ON": if (dimmer != null) dimmer.set(dimmer.lastLevel); break;
                case "f_OFF": if (dimmer != null) dimmer.set(0); break;
                case "fet": if (dimmer != null) dimmer.set(Math.max(0, Math.min(255, value))); break;
                case "PCA_ON": if (output != null) output.set(output.dimmable ? output.lastLevel : 255); break;
                case "PCA_OFF": if (output != null) output.set(0); break;
                case "PCA_INV": if (output != null) output.set(output.level > 0 ? 0 : output.dimmable ? output.lastLevel : 255); break;
                case "PCA": if (output != null && output.dimmable) output.set(Math.max(0, Math.min(255, value))); break;
                case "min_temp_ON": if (relay != null) relay.min = value; break;
                case "max_temp_OFF": if (relay != null) relay.max = value; break;
                case "PCA_temp_MIN": if (output != null) output.min = value; break;
                case "PCA_temp_MAX": if (output != null) output.max = value; break;
                default: break;
            }
        }
        return reply.toString();
    }

    String descriptions() {
        return describe('r', relays, 0) + describe('f', dimmers, 0) + describe('p', outputs, 0)
                + describe('t', temperatures, 0) + describe('h', humidities, -1);
    }

    static String describe(char kind, TreeMap<Integer, ? extends Thing> things, int shift) {
        StringBuilder line = new StringBuilder().append(kind);
        things.forEach((n, thing) -> line.append(n + shift).append('=').append(thing.description).append('<'));
        return line.append(">\n").toString();
    }

    String relayStates() {
        StringBuilder line = new StringBuilder("R");
        for (int n = 1; n <= 64; n++) {
            Output relay = relays.get(n);
            line.append(relay == null ? 'X' : relay.level > 0 ? '1' : '0');
        }
        return line.append('\n').toString();
    }

    static String cells(char kind, TreeMap<Integer, Output> things, int count, char type) {
        StringBuilder line = new StringBuilder().append(kind);
        for (int n = 1; n <= count; n++) {
            Output thing = things.get(n);
            line.append(thing == null ? "XXXX" : thing.cell(type != ' ' ? type : thing.dimmable ? 'W' : 'S'));
        }
        return line.append('\n').toString();
    }

    static String values(char kind, TreeMap<Integer, Sensor> sensors, int shift) {
        StringBuilder line = new StringBuilder().append(kind);
        sensors.forEach((n, sensor) -> line.append(n + shift).append('=').append(sensor.value).append(';'));
        return line.append('\n').toString();
    }

    String thermostats() {
        StringBuilder line = new StringBuilder("C");
        relays.forEach((n, relay) -> {
            if (relay.sensor != 0) line.append(n - 1).append('-').append(relay.sensor).append(':').append(relay.min).append(',').append(relay.max).append(';');
        });
        outputs.forEach((n, output) -> {
            if (output.sensor != 0) line.append(2000 + n - 1).append('-').append(output.sensor).append(':').append(output.min).append(',').append(output.max).append(';');
        });
        return line.append('\n').toString();
    }

    public static void main(String[] args) throws Exception {
        ControllerStub stub = new ControllerStub(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]));
        System.out.println("controller stand-in on 127.0.0.1:" + stub.port() + ", HTTP on port " + stub.httpPort());
        Thread.currentThread().join();
    }
}
