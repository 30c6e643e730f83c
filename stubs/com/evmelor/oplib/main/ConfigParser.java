/*
 * Stand-in for the embedded OpenVPN library's config reader. parseConfig() reads an OpenVPN
 * config: one option a line, lines starting with # or ; are comments, and inline blocks
 * <tag> ... </tag> hold the text between them as the option's value. convertProfile() makes a
 * VpnProfile from it: server and port from "remote" (port 1194 when not given).
 */
package com.evmelor.oplib.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private final Map<String, List<String>> options = new HashMap<>();

    public void parseConfig(BufferedReader reader) throws IOException, ConfigParseError {
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder body = new StringBuilder();
                while (true) {
                    String inner = reader.readLine();
                    if (inner == null) {
                        throw new ConfigParseError("No closing tag found for <" + tag + ">");
                    }
                    if (inner.trim().equals("</" + tag + ">")) {
                        break;
                    }
                    body.append(inner).append('\n');
                }
                options.put(tag, Arrays.asList(tag, body.toString()));
            } else {
                List<String> words = Arrays.asList(line.split("\\s+"));
                options.put(words.get(0), words);
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        List<String> remote = options.get("remote");
        if (remote == null || remote.size() < 2) {
            throw new ConfigParseError("No remote server in the config");
        }
        VpnProfile profile = new VpnProfile("converted Profile");
        profile.mServerName = remote.get(1);
        profile.mServerPort = remote.size() > 2 ? remote.get(2) : "1194";
        return profile;
    }
}
