/*
 * STAND-IN, NOT THE REAL SERVICE: the /api/ai/chat answers of ConfessionStandIn, for local runs
 * and tests. No language model can be had here, so there is none behind this: the answer is made
 * from the request alone, and the same request always gets the same answer.
 *
 * - When the system prompt asks for strict JSON (a JSON array or a JSON object), the answer is JSON
 *   shaped like the example in the prompt text (system prompt + user messages): its keys are kept,
 *   fixed values (ids, enum values, booleans) are kept, and placeholder strings ("", "...") are
 *   filled with words taken from the user messages. Without an example the keys are the quoted
 *   "key": names, or the list after "fields include" / "字段包括". An array answer holds three
 *   such objects. The app's own parsers, filters and fallbacks then do the rest.
 * - Otherwise the answer is a short reply made from the first line of the last user message.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StandInChat {

    private static final Pattern JSON_KIND =
        Pattern.compile("(?i)json\\s*(array|数组|object|对象)");
    private static final Pattern JSON_ASKED =
        Pattern.compile("(?i)(return|output|respond|只返回|输出)[^\\n]{0,30}json");
    private static final Pattern QUOTED_KEY = Pattern.compile("\"([A-Za-z_][A-Za-z0-9_]*)\"\\s*:");
    private static final Pattern FIELD_LIST =
        Pattern.compile("(?i)(?:fields?|keys?)\\s+(?:include|are)\\s*:?([^\\n]+)|字段(?:包括|有)[:：]?([^\\n]+)");
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");
    private static final Pattern CJK = Pattern.compile("[\\p{IsHan}\\p{IsHiragana}\\p{IsKatakana}]");
    private static final int ARRAY_ITEMS = 3;

    private StandInChat() {
    }

    /** messages are {role, content} pairs in request order. */
    static String reply(String systemPrompt, List<String[]> messages) {
        StringBuilder userText = new StringBuilder();
        String lastUser = "";
        for (String[] message : messages) {
            if (!"user".equals(message[0])) continue;
            userText.append(message[1]).append('\n');
            lastUser = message[1];
        }
        String kind = jsonKind(systemPrompt);
        if (kind == null) return plainReply(lastUser.isBlank() ? systemPrompt : lastUser);

        String promptText = systemPrompt + "\n" + userText;
        int[] span = findJsonExample(promptText);
        JsonObject template = span != null ? templateOf(promptText.substring(span[0], span[1])) : keysFromRules(promptText);
        String wordSource = span != null && span[0] > systemPrompt.length()
            ? promptText.substring(systemPrompt.length(), span[0]) + promptText.substring(span[1])
            : userText.toString();
        List<String> words = words(wordSource.isBlank() ? systemPrompt : wordSource);

        if (kind.equals("array")) {
            JsonArray items = new JsonArray();
            if (template.size() > 0) {
                for (int i = 0; i < ARRAY_ITEMS; i++) items.add(fill(template, "item" + i, "", i, words));
            }
            return ConfessionStandIn.GSON.toJson(items);
        }
        return ConfessionStandIn.GSON.toJson(fill(template, "", "", 0, words));
    }

    /** "array" or "object" when the system prompt asks for strict JSON, else null. */
    private static String jsonKind(String systemPrompt) {
        Matcher kind = JSON_KIND.matcher(systemPrompt);
        if (kind.find()) {
            String word = kind.group(1).toLowerCase();
            return word.equals("array") || word.equals("数组") ? "array" : "object";
        }
        return JSON_ASKED.matcher(systemPrompt).find() ? "object" : null;
    }

    /** Start and end of the first {...} or [{...}] block in the text that parses as JSON with keys. */
    private static int[] findJsonExample(String text) {
        for (int start = 0; start < text.length(); start++) {
            char c = text.charAt(start);
            if (c != '{' && c != '[') continue;
            int end = matchingClose(text, start);
            if (end < 0) continue;
            try {
                JsonElement json = JsonParser.parseString(text.substring(start, end));
                if (templateOf(json).size() > 0) return new int[] {start, end};
            } catch (RuntimeException notJson) {
                // try the next bracket
            }
        }
        return null;
    }

    private static int matchingClose(String text, int start) {
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                if (--depth == 0) return i + 1;
            }
        }
        return -1;
    }

    private static JsonObject templateOf(String example) {
        return templateOf(JsonParser.parseString(example));
    }

    private static JsonObject templateOf(JsonElement json) {
        if (json.isJsonArray() && json.getAsJsonArray().size() > 0) json = json.getAsJsonArray().get(0);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /** Keys named in the rules when the prompt holds no parsable example; every value a placeholder. */
    private static JsonObject keysFromRules(String text) {
        Set<String> keys = new LinkedHashSet<>();
        Matcher quoted = QUOTED_KEY.matcher(text);
        while (quoted.find()) keys.add(quoted.group(1));
        if (keys.isEmpty()) {
            Matcher list = FIELD_LIST.matcher(text);
            while (list.find()) {
                String items = list.group(1) != null ? list.group(1) : list.group(2);
                for (String item : items.split(",|，|、|\\s+and\\s+|和")) {
                    Matcher id = IDENTIFIER.matcher(item);
                    if (id.find() && !id.group().equals("and")) keys.add(id.group());
                }
            }
        }
        JsonObject template = new JsonObject();
        for (String key : keys) template.addProperty(key, "");
        return template;
    }

    /** A copy of the template with placeholder strings filled; copy > 0 renumbers trailing numbers. */
    private static JsonElement fill(JsonElement template, String path, String key, int copy, List<String> words) {
        if (template.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : template.getAsJsonObject().entrySet()) {
                out.add(entry.getKey(), fill(entry.getValue(), path + "." + entry.getKey(), entry.getKey(), copy, words));
            }
            return out;
        }
        if (template.isJsonArray()) {
            JsonArray in = template.getAsJsonArray();
            JsonArray out = new JsonArray();
            if (in.size() == 1 && in.get(0).isJsonObject()) {
                for (int i = 0; i < ARRAY_ITEMS; i++) out.add(fill(in.get(0), path + "[" + i + "]", key, i, words));
            } else {
                for (int i = 0; i < in.size(); i++) out.add(fill(in.get(i), path + "[" + i + "]", key, copy, words));
            }
            return out;
        }
        if (!template.isJsonPrimitive() || !template.getAsJsonPrimitive().isString()) return template;
        String value = template.getAsString();
        if (value.replaceAll("[.…\\s]", "").isEmpty()) return new JsonPrimitive(phrase(path, key, words));
        Matcher number = Pattern.compile("(\\d+)$").matcher(value);
        if (copy > 0 && number.find()) {
            return new JsonPrimitive(value.substring(0, number.start()) + (Long.parseLong(number.group(1)) + copy));
        }
        return template;
    }

    /** A few consecutive words, picked by the field's path: 2 for names, titles and ids, 6 otherwise. */
    private static String phrase(String path, String key, List<String> words) {
        if (words.isEmpty()) return key;
        String lower = key.toLowerCase();
        boolean id = lower.equals("id") || key.endsWith("Id");
        int count = id || lower.contains("name") || lower.contains("title") ? 2 : 6;
        int start = Math.floorMod(path.hashCode(), words.size());
        List<String> picked = new ArrayList<>();
        for (int i = 0; i < Math.min(count, words.size()); i++) picked.add(words.get((start + i) % words.size()));
        return id ? String.join("-", picked).toLowerCase() : join(picked);
    }

    /** Letter/number runs of the text; CJK runs are cut into two-character words; short Latin words and code identifiers dropped. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        Matcher matcher = WORD.matcher(text);
        while (matcher.find()) {
            String word = matcher.group();
            if (CJK.matcher(word).find()) {
                for (int i = 0; i < word.length(); i += 2) words.add(word.substring(i, Math.min(word.length(), i + 2)));
            } else if (word.length() >= 3 && !word.substring(1).matches(".*[A-Z].*")) {
                words.add(word);
            }
        }
        return words;
    }

    private static String join(List<String> words) {
        StringBuilder out = new StringBuilder();
        for (String word : words) {
            boolean glue = out.length() > 0
                && CJK.matcher(word.substring(0, 1)).find()
                && CJK.matcher(out.substring(out.length() - 1)).find();
            if (out.length() > 0 && !glue) out.append(' ');
            out.append(word);
        }
        return out.toString();
    }

    /** The first non-blank line of the text, cut to 24 words (or 60 characters when it has no spaces). */
    private static String plainReply(String text) {
        String line = text.strip().lines().filter(l -> !l.isBlank()).findFirst().orElse("").strip();
        String[] parts = line.split("\\s+");
        if (parts.length > 24) return String.join(" ", List.of(parts).subList(0, 24));
        return parts.length == 1 && line.length() > 60 ? line.substring(0, 60) : line;
    }
}
