/*
 * Stand-in for the current-weather service that the app's Function asks (OpenWeatherMap's JSON,
 * metric units): answers with the place in FILE nearest the asked lat and lon, sun times of today.
 *     java stubs/weather/WeatherServer.java PORT FILE
 */

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.Comparator;
import java.util.List;

public class WeatherServer {

    public static void main(String[] args) throws Exception {
        List<String[]> places = Files.readAllLines(Path.of(args[1])).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("#")).map(line -> line.split(",")).toList();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            int status = 200;
            String body;
            try {
                // Only lat and lon are read; units and any other parameter are ignored, unlike
                // OpenWeatherMap, which honours them.
                double lat = asked(query, "lat"), lon = asked(query, "lon");
                body = observation(places.stream().min(Comparator.comparingDouble(place -> squaredDegrees(place, lat, lon))).get());
            } catch (NumberFormatException e) {
                status = 400;
                body = "lat and lon must be numbers";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("Weather stand-in on http://127.0.0.1:" + args[0] + "/");
    }

    /** The number that the query gives the name, else NumberFormatException. */
    static double asked(String query, String name) {
        return Double.parseDouble(query.replaceFirst("^(.*&)?" + name + "=([^&]*).*$|.*", "$2"));
    }

    static double squaredDegrees(String[] place, double lat, double lon) {
        double north = Double.parseDouble(place[1]) - lat;
        double east = (Double.parseDouble(place[2]) - lon) * Math.cos(Math.toRadians(lat));
        return north * north + east * east;
    }

    static String observation(String[] place) {
        // Sunrise and sunset are FILE's clock times on the current UTC day, not worked out from
        // the place as the real service does.
        long now = System.currentTimeMillis() / 1000, midnight = now - now % 86400;
        return String.format("{\"name\":\"%s\",\"dt\":%d,\"weather\":[{\"description\":\"%s\"}],\"main\":{\"temp\":%s,"
                        + "\"humidity\":%s,\"pressure\":%s},\"wind\":{\"speed\":%s},\"sys\":{\"sunrise\":%d,\"sunset\":%d}}",
                place[0], now, place[5], place[3], place[6], place[7], place[4],
                midnight + LocalTime.parse(place[8]).toSecondOfDay(), midnight + LocalTime.parse(place[9]).toSecondOfDay());
    }
}
