/*
 * Acts as the HTTP proxy for the app's place, weather and time-zone requests. start loads the
 * place rows and weather rows once into static tables, with weather keyed by its first field, then
 * binds a server whose single handler passes every request to answer. answer picks a reply by the
 * host named in the absolute URL (or the Host header) and by the path. It finds a place row by
 * name, by woeid or by nearest great-circle angle, joins it to its weather row through the woeid,
 * and writes XML. Any runtime failure inside answer, such as a missing query parameter, becomes an
 * empty 404.
 */
package com.mivavan.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * STAND-IN: not part of the app. One small web server standing in for the place service
 * (where.yahooapis.com), the two weather services (weather.yahooapis.com and
 * free.worldweatheronline.com) and the time-zone service (maps.googleapis.com), which cannot be
 * reached here. The app keeps its real URLs; the JVM's http.proxyHost=127.0.0.1 and http.proxyPort
 * send them here, so each request names the real host and its absolute URL. Answers are computed
 * from stubs/data/places.txt and weather.txt (read from the working dir, or from the system
 * property basedir) in the formats the app's parsers read.
 */
public class WebServiceStub {
    private static HttpServer sServer;
    private static ArrayList<String[]> sPlaces;
    private static HashMap<String, String[]> sWeather;

    /**
     * Starts the server once, on 127.0.0.1 at http.proxyPort (set to 18080, with http.proxyHost,
     * when the JVM has none). Later calls, from any class loader, do nothing.
     */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        if (System.getProperty("http.proxyPort") == null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "18080");
        }
        try {
            sPlaces = read("places.txt");
            sWeather = new HashMap<String, String[]>();
            for (String[] w : read("weather.txt")) {
                sWeather.put(w[0], w);
            }
            int port = Integer.parseInt(System.getProperty("http.proxyPort"));
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            // already serving, started from another class loader
            sServer = null;
            return;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        sServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body;
                try {
                    body = answer(exchange);
                } catch (RuntimeException e) {
                    body = null;
                }
                byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        sServer.start();
    }

    private static ArrayList<String[]> read(String name) throws IOException {
        File file = new File(System.getProperty("basedir", "."), "stubs/data/" + name);
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        ArrayList<String[]> rows = new ArrayList<String[]>();
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() > 0 && !line.startsWith("#")) {
                    rows.add(line.split("\\|", -1));
                }
            }
        } finally {
            in.close();
        }
        return rows;
    }

    /**
     * The answer to one request, or null for 404.
     */
    private static String answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        HashMap<String, String> query = new HashMap<String, String>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        if ("where.yahooapis.com".equals(host)) {
            if (path.startsWith("/v1/places('")) {
                // search: places('*name*')
                String name = path.substring(12, path.indexOf("')")).replace("*", "").toLowerCase(Locale.US);
                ArrayList<String[]> found = new ArrayList<String[]>();
                for (String[] p : sPlaces) {
                    if (p[1].toLowerCase(Locale.US).contains(name)) {
                        found.add(p);
                    }
                }
                return places(found);
            } else if (path.startsWith("/v1/places.q('")) {
                // nearest place: places.q('latitude,longitude')
                String[] ll = path.substring(14, path.indexOf("')")).split(",");
                ArrayList<String[]> found = new ArrayList<String[]>();
                found.add(nearest(ll[0], ll[1]));
                return places(found);
            } else if (path.startsWith("/v1/place/")) {
                String[] p = byWoeid(path.substring(10));
                return p == null ? null : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + place(p);
            }
        } else if ("weather.yahooapis.com".equals(host) && path.equals("/forecastrss")) {
            String[] p = byWoeid(query.get("w"));
            String[] w = p == null ? null : sWeather.get(p[0]);
            if (w == null) {
                return null;
            }
            // Both forecast entries carry today's low, high and condition, where the real feed
            // gives each day its own forecast. Units are always metric, whatever the query asks,
            // since only w is read.
            return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n"
                    + "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\">\n<channel>\n"
                    + "<title>Yahoo! Weather - " + p[1] + ", " + p[5] + "</title>\n"
                    + "<yweather:location city=\"" + p[1] + "\" region=\"" + p[2] + "\" country=\"" + p[5] + "\"/>\n"
                    + "<yweather:units temperature=\"C\" distance=\"km\" pressure=\"mb\" speed=\"km/h\"/>\n"
                    + "<yweather:astronomy sunrise=\"" + w[7] + "\" sunset=\"" + w[8] + "\"/>\n<item>\n"
                    + "<yweather:condition text=\"" + w[1] + "\" code=\"" + w[2] + "\" temp=\"" + w[4] + "\"/>\n"
                    + "<yweather:forecast day=\"Today\" low=\"" + w[5] + "\" high=\"" + w[6] + "\" text=\"" + w[1]
                    + "\" code=\"" + w[2] + "\"/>\n"
                    + "<yweather:forecast day=\"Tomorrow\" low=\"" + w[5] + "\" high=\"" + w[6] + "\" text=\""
                    + w[1] + "\" code=\"" + w[2] + "\"/>\n</item>\n</channel>\n</rss>\n";
        } else if ("free.worldweatheronline.com".equals(host) && path.equals("/feed/weather.ashx")) {
            String[] ll = query.get("q").split(",");
            String[] w = sWeather.get(nearest(ll[0], ll[1])[0]);
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n"
                    + "<request><type>LatLon</type><query>Lat " + ll[0] + " and Lon " + ll[1] + "</query></request>\n"
                    + "<current_condition>\n<temp_C>" + w[4] + "</temp_C>\n<weatherCode>" + w[3] + "</weatherCode>\n"
                    + "<weatherDesc><![CDATA[" + w[1] + "]]></weatherDesc>\n</current_condition>\n"
                    + "<weather>\n<date>today</date>\n<tempMaxC>" + w[6] + "</tempMaxC>\n<tempMinC>" + w[5]
                    + "</tempMinC>\n<weatherCode>" + w[3] + "</weatherCode>\n</weather>\n</data>\n";
        } else if ("maps.googleapis.com".equals(host) && path.equals("/maps/api/timezone/xml")) {
            String[] ll = query.get("location").split(",");
            TimeZone zone = TimeZone.getTimeZone(nearest(ll[0], ll[1])[8]);
            long time = Long.parseLong(query.get("timestamp")) * 1000L;
            int raw = zone.getRawOffset() / 1000;
            int dst = zone.getOffset(time) / 1000 - raw;
            // The status is always OK: any location, however far from every row, gets the zone of
            // the nearest row.
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TimeZoneResponse>\n <status>OK</status>\n"
                    + " <raw_offset>" + raw + ".0000000</raw_offset>\n <dst_offset>" + dst + ".0000000</dst_offset>\n"
                    + " <time_zone_id>" + zone.getID() + "</time_zone_id>\n</TimeZoneResponse>\n";
        }
        return null;
    }

    private static String[] byWoeid(String woeid) {
        for (String[] p : sPlaces) {
            if (p[0].equals(woeid)) {
                return p;
            }
        }
        return null;
    }

    private static String[] nearest(String latitude, String longitude) {
        double lat = Math.toRadians(Double.parseDouble(latitude));
        double lng = Math.toRadians(Double.parseDouble(longitude));
        String[] best = null;
        double bestAngle = 10;
        for (String[] p : sPlaces) {
            double pLat = Math.toRadians(Double.parseDouble(p[6]));
            double pLng = Math.toRadians(Double.parseDouble(p[7]));
            double cos = Math.sin(lat) * Math.sin(pLat) + Math.cos(lat) * Math.cos(pLat) * Math.cos(lng - pLng);
            double angle = Math.acos(Math.max(-1, Math.min(1, cos)));
            if (angle < bestAngle) {
                bestAngle = angle;
                best = p;
            }
        }
        return best;
    }

    private static String places(ArrayList<String[]> found) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        b.append("<places xmlns=\"http://where.yahooapis.com/v1/schema.rng\" xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\"")
                .append(" yahoo:start=\"0\" yahoo:count=\"").append(found.size()).append("\" yahoo:total=\"")
                .append(found.size()).append("\">\n");
        for (String[] p : found) {
            b.append(place(p));
        }
        return b.append("</places>\n").toString();
    }

    private static String place(String[] p) {
        StringBuilder b = new StringBuilder();
        b.append("<place yahoo:uri=\"http://where.yahooapis.com/v1/place/").append(p[0])
                .append("\" xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" xml:lang=\"en-US\">\n");
        b.append("<woeid>").append(p[0]).append("</woeid>\n");
        // Every place is typed Town with code 7, whatever it is, where the real service reports
        // each place's own type.
        b.append("<placeTypeName code=\"7\">Town</placeTypeName>\n");
        b.append("<name>").append(p[1]).append("</name>\n");
        b.append("<country type=\"Country\">").append(p[5]).append("</country>\n");
        b.append(p[2].length() > 0 ? "<admin1 type=\"State\">" + p[2] + "</admin1>\n" : "<admin1/>\n");
        b.append(p[3].length() > 0 ? "<admin2 type=\"County\">" + p[3] + "</admin2>\n" : "<admin2/>\n");
        b.append(p[4].length() > 0 ? "<admin3 type=\"Local Admin\">" + p[4] + "</admin3>\n" : "<admin3/>\n");
        b.append("<locality1 type=\"Town\">").append(p[1]).append("</locality1>\n");
        b.append("<centroid>\n<latitude>").append(p[6]).append("</latitude>\n<longitude>").append(p[7])
                .append("</longitude>\n</centroid>\n");
        return b.append("</place>\n").toString();
    }
}
