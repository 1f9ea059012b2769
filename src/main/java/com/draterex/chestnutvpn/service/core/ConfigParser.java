/*
 * Parses configuration text in two steps. parseConfig fills one map with every occurrence of each
 * directive and another with inline block bodies, and convertProfile then builds a VpnProfile from
 * those maps. convertProfile should run after parseConfig, since with empty maps it throws for the
 * missing client directive. Single-valued settings read the last occurrence, while each remote
 * line becomes its own connection. Syntax and content errors are thrown as ConfigParseException,
 * and parse-time messages carry the line number.
 */
package com.draterex.chestnutvpn.service.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import vpn.start.VpnProfile;

/**
 * Reads an OpenVPN-style client configuration (one directive per line, "#" or ";" comments,
 * inline blocks such as &lt;ca&gt;...&lt;/ca&gt;) and turns it into a VpnProfile.
 */
public class ConfigParser {

    public static class ConfigParseException extends Exception {
        public ConfigParseException(String message) {
            super(message);
        }
    }

    // Directive name -> every occurrence, each as its list of arguments (the name excluded).
    private final HashMap<String, ArrayList<List<String>>> options = new HashMap<>();

    // Inline block name -> its text.
    private final HashMap<String, String> inlineBlocks = new HashMap<>();

    /**
     * Line numbers count from 1 and include blank, comment and block lines, so error messages
     * point at the real line in the file.
     */
    public void parseConfig(Reader reader) throws IOException, ConfigParseException {
        BufferedReader br = new BufferedReader(reader);
        int lineNumber = 0;
        String line;
        while ((line = br.readLine()) != null) {
            lineNumber++;
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith(";"))
                continue;

            if (trimmed.startsWith("<")) {
                // A line starting with '<' must be a whole opening tag such as <ca>. A stray
                // closing tag, or text like <ca without '>', is rejected.
                if (!trimmed.endsWith(">") || trimmed.startsWith("</"))
                    throw new ConfigParseException("Line " + lineNumber + ": unexpected tag " + trimmed);
                // Tag names are lowercased, so <CA> is stored under "ca", and the closing tag is
                // matched case-insensitively after trimming.
                String tag = trimmed.substring(1, trimmed.length() - 1).toLowerCase(Locale.ROOT);
                String endTag = "</" + tag + ">";
                StringBuilder body = new StringBuilder();
                boolean closed = false;
                while ((line = br.readLine()) != null) {
                    lineNumber++;
                    if (line.trim().toLowerCase(Locale.ROOT).equals(endTag)) {
                        closed = true;
                        break;
                    }
                    // Body lines keep their own spacing and each gets a newline, so the two lines
                    // A and B are stored as A, newline, B, newline.
                    body.append(line).append('\n');
                }
                if (!closed)
                    throw new ConfigParseException("Missing " + endTag + " for <" + tag + ">");
                // A later block with the same name replaces the earlier one.
                inlineBlocks.put(tag, body.toString());
                continue;
            }

            // The trimmed line is never empty and never starts with whitespace, '#' or ';', so its
            // first character always starts a word and words.get(0) exists.
            List<String> words = splitLine(trimmed, lineNumber);
            String name = words.get(0).toLowerCase(Locale.ROOT);
            ArrayList<List<String>> occurrences = options.get(name);
            if (occurrences == null) {
                occurrences = new ArrayList<>();
                options.put(name, occurrences);
            }
            // For the line "remote host 443 udp", the list [host, 443, udp] is appended under
            // "remote".
            occurrences.add(words.subList(1, words.size()));
        }
    }

    // Splits a directive line into words; double quotes group words and a backslash escapes the
    // next character. A "#" or ";" outside quotes starts a comment.
    private static List<String> splitLine(String line, int lineNumber) throws ConfigParseException {
        ArrayList<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean inWord = false;
        boolean inQuotes = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // The escape also works inside quotes. A backslash at the very end of the line has no
            // next character and is kept as a literal backslash.
            if (c == '\\' && i + 1 < line.length()) {
                word.append(line.charAt(++i));
                inWord = true;
            } else if (c == '"') {
                inQuotes = !inQuotes;
                inWord = true;
            } else if (inQuotes) {
                word.append(c);
            } else if (c == '#' || c == ';') {
                break;
            } else if (Character.isWhitespace(c)) {
                if (inWord) {
                    words.add(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
            } else {
                word.append(c);
                inWord = true;
            }
        }
        // A quote left open is an error rather than running to the end of the line. Quotes after a
        // comment character are never counted.
        if (inQuotes)
            throw new ConfigParseException("Line " + lineNumber + ": unclosed quote");
        if (inWord)
            words.add(word.toString());
        return words;
    }

    /**
     * Requires a client or tls-client directive and a dev value starting with tun: tun0 passes and
     * tap fails.
     */
    public VpnProfile convertProfile() throws ConfigParseException {
        if (!options.containsKey("client") && !options.containsKey("tls-client"))
            throw new ConfigParseException("Not a client configuration (no \"client\" directive)");

        List<String> dev = getLast("dev", 1, 1);
        if (dev == null)
            throw new ConfigParseException("Missing \"dev\" directive");
        if (!dev.get(0).toLowerCase(Locale.ROOT).startsWith("tun"))
            throw new ConfigParseException("Unsupported device \"" + dev.get(0) + "\", only tun is supported");

        VpnProfile profile = new VpnProfile();

        // Because parsing has already finished, a proto or port line written after the remote
        // lines still sets these defaults. With neither line, each remote gets UDP and port 1194.
        boolean defaultUdp = true;
        List<String> proto = getLast("proto", 1, 1);
        if (proto != null)
            defaultUdp = isUdp(proto.get(0));

        String defaultPort = "1194";
        List<String> port = getLast("port", 1, 1);
        if (port != null)
            defaultPort = checkPort(port.get(0));

        ArrayList<List<String>> remotes = options.get("remote");
        if (remotes != null) {
            for (List<String> remote : remotes) {
                // With "proto tcp" and "port 443", the line "remote host" gives host, 443 over
                // TCP, while "remote host 1195 udp" overrides both defaults.
                if (remote.size() < 1 || remote.size() > 3)
                    throw new ConfigParseException("Wrong number of arguments for \"remote\": " + remote);
                VpnProfile.Connection connection = new VpnProfile.Connection();
                connection.mServerName = remote.get(0);
                connection.mServerPort = remote.size() > 1 ? checkPort(remote.get(1)) : defaultPort;
                connection.mUseUdp = remote.size() > 2 ? isUdp(remote.get(2)) : defaultUdp;
                profile.mConnections.add(connection);
            }
            // The remote list is only created when an occurrence is added, so get(0) exists here.
            // Without any remote, no connection is added and mName is not set here.
            profile.mName = profile.mConnections.get(0).mServerName;
        }

        List<String> cipher = getLast("cipher", 1, 1);
        if (cipher != null)
            profile.mCipher = cipher.get(0);

        List<String> auth = getLast("auth", 1, 1);
        if (auth != null)
            profile.mAuth = auth.get(0);

        // Each of these four values comes from its inline block and is an empty string when that
        // block is absent.
        profile.mCaCert = getInline("ca");
        profile.mClientCert = getInline("cert");
        profile.mClientKey = getInline("key");
        profile.mTlsAuthKey = getInline("tls-auth");

        // tls-auth may carry a direction as its second argument, as in "tls-auth [inline] 1". A
        // key-direction line is read afterwards and takes precedence.
        List<String> tlsAuth = getLast("tls-auth", 1, 2);
        if (tlsAuth != null && tlsAuth.size() > 1)
            profile.mTlsAuthDirection = tlsAuth.get(1);
        List<String> keyDirection = getLast("key-direction", 1, 1);
        if (keyDirection != null)
            profile.mTlsAuthDirection = keyDirection.get(0);

        return profile;
    }

    // The last occurrence of a directive, or null when it is absent; its argument count must lie
    // between min and max.
    private List<String> getLast(String name, int min, int max) throws ConfigParseException {
        ArrayList<List<String>> occurrences = options.get(name);
        if (occurrences == null)
            return null;
        // Only the last occurrence is checked, so an earlier occurrence with the wrong argument
        // count passes unnoticed.
        List<String> args = occurrences.get(occurrences.size() - 1);
        if (args.size() < min || args.size() > max)
            throw new ConfigParseException("Wrong number of arguments for \"" + name + "\": " + args);
        return args;
    }

    // The text of an inline block. A directive that names a file instead of "[inline]" cannot be
    // read here.
    private String getInline(String name) throws ConfigParseException {
        ArrayList<List<String>> occurrences = options.get(name);
        if (occurrences != null) {
            List<String> args = occurrences.get(occurrences.size() - 1);
            // A bare directive, or "[inline]" in any letter case, is accepted. A block with no
            // matching directive is still returned.
            if (args.size() > 0 && !"[inline]".equalsIgnoreCase(args.get(0)))
                throw new ConfigParseException("\"" + name + "\" must be given inline, not as the file " + args.get(0));
        }
        String body = inlineBlocks.get(name);
        return body == null ? "" : body;
    }

    private static boolean isUdp(String proto) throws ConfigParseException {
        String p = proto.toLowerCase(Locale.ROOT);
        // Any name starting with udp, such as udp6, counts as UDP. Names starting with tcp count
        // as TCP unless they end in -server; anything else is rejected.
        if (p.startsWith("udp"))
            return true;
        if (p.startsWith("tcp") && !p.endsWith("-server"))
            return false;
        throw new ConfigParseException("Unsupported protocol \"" + proto + "\"");
    }

    private static String checkPort(String port) throws ConfigParseException {
        try {
            // Values from 0 to 65535 pass and the text is returned as written, so "+443" and
            // "0443" are kept unchanged. "-1", non-digits and values too large for an int are
            // rejected.
            int p = Integer.parseInt(port);
            if (p >= 0 && p <= 65535)
                return port;
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new ConfigParseException("Invalid port \"" + port + "\"");
    }
}
