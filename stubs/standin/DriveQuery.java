/*
 * Turns a listing's parameters into what DriveStandIn applies to its JSON: parse tokenizes q and
 * descends through or, and, not, brackets and single terms to one Predicate, orderBy chains a
 * Comparator per comma-separated key, and fields builds a nested map that select uses to prune a
 * reply. A malformed q throws InvalidQuery.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Part of the Drive stand-in (see DriveStandIn): evaluates the Drive search grammar ("q"), the
 * "fields" selector and "orderBy" on the stand-in's JSON data.
 */
final class DriveQuery {
  private DriveQuery() {}

  /** A q text that the grammar does not accept. */
  static final class InvalidQuery extends RuntimeException {
    InvalidQuery(String message) {
      super(message);
    }
  }

  // ---------------------------------------------------------------- q
  static Predicate<JsonNode> parse(String q) {
    if (q == null || q.isBlank()) {
      return item -> true;
    }
    Parser parser = new Parser(tokenize(q));
    Predicate<JsonNode> result = parser.or();
    if (parser.pos != parser.tokens.size()) {
      throw new InvalidQuery("Invalid Value: unexpected '" + parser.tokens.get(parser.pos) + "' in q");
    }
    return result;
  }

  private static List<String> tokenize(String q) {
    List<String> tokens = new ArrayList<>();
    int i = 0;
    while (i < q.length()) {
      char c = q.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      } else if (c == '\'') {
        StringBuilder sb = new StringBuilder("'");
        i++;
        while (i < q.length() && q.charAt(i) != '\'') {
          if (q.charAt(i) == '\\' && i + 1 < q.length()) {
            i++;
          }
          sb.append(q.charAt(i++));
        }
        if (i >= q.length()) {
          throw new InvalidQuery("Invalid Value: unterminated string in q");
        }
        i++;
        tokens.add(sb.toString());
      } else if (c == '(' || c == ')') {
        tokens.add(String.valueOf(c));
        i++;
      } else if ("=!<>".indexOf(c) >= 0) {
        int end = i + 1 < q.length() && q.charAt(i + 1) == '=' ? i + 2 : i + 1;
        tokens.add(q.substring(i, end));
        i = end;
      } else {
        int start = i;
        while (i < q.length() && !Character.isWhitespace(q.charAt(i)) && "()'=!<>".indexOf(q.charAt(i)) < 0) {
          i++;
        }
        tokens.add(q.substring(start, i));
      }
    }
    return tokens;
  }

  private static final class Parser {
    final List<String> tokens;
    int pos;

    Parser(List<String> tokens) {
      this.tokens = tokens;
    }

    String peek() {
      return pos < tokens.size() ? tokens.get(pos) : "";
    }

    String next() {
      if (pos >= tokens.size()) {
        throw new InvalidQuery("Invalid Value: q ends too early");
      }
      return tokens.get(pos++);
    }

    Predicate<JsonNode> or() {
      Predicate<JsonNode> left = and();
      while (peek().equalsIgnoreCase("or")) {
        next();
        left = left.or(and());
      }
      return left;
    }

    Predicate<JsonNode> and() {
      Predicate<JsonNode> left = unary();
      while (peek().equalsIgnoreCase("and")) {
        next();
        left = left.and(unary());
      }
      return left;
    }

    Predicate<JsonNode> unary() {
      if (peek().equalsIgnoreCase("not")) {
        next();
        return unary().negate();
      }
      if (peek().equals("(")) {
        next();
        Predicate<JsonNode> inner = or();
        if (!next().equals(")")) {
          throw new InvalidQuery("Invalid Value: missing ')' in q");
        }
        return inner;
      }
      return term();
    }

    Predicate<JsonNode> term() {
      String first = next();
      // 'value' in field matches only arrays of plain values such as parents; object elements give
      // empty text, so a term in owners never matches here, while Drive accepts it.
      if (first.startsWith("'")) {
        String value = first.substring(1);
        if (!next().equalsIgnoreCase("in")) {
          throw new InvalidQuery("Invalid Value: expected 'in' after a value in q");
        }
        String field = next();
        return item -> {
          for (JsonNode element : item.path(field)) {
            if (element.asText().equals(value)) {
              return true;
            }
          }
          return false;
        };
      }
      String field = first;
      String op = next().toLowerCase();
      String raw = next();
      if (!List.of("=", "!=", "<", "<=", ">", ">=", "contains").contains(op)) {
        throw new InvalidQuery("Invalid Value: operator '" + op + "' cannot be used with " + field);
      }
      if (!raw.startsWith("'") && !raw.equals("true") && !raw.equals("false")) {
        throw new InvalidQuery("Invalid Value: '" + raw + "' is not a value");
      }
      String value = raw.startsWith("'") ? raw.substring(1) : raw;
      // contains matches any substring, ignoring case, and fullText reads only name and
      // description; Drive matches a name by prefix and searches content for fullText.
      if (op.equals("contains")) {
        return item -> {
          String text = field.equals("fullText") ? item.path("name").asText() + " " + item.path("description").asText()
              : item.path(field).asText();
          return text.toLowerCase().contains(value.toLowerCase());
        };
      }
      return item -> {
        int cmp = compare(item.path(field), value);
        switch (op) {
          case "=": return cmp == 0;
          case "!=": return cmp != 0;
          case "<": return cmp < 0;
          case "<=": return cmp <= 0;
          case ">": return cmp > 0;
          default: return cmp >= 0;
        }
      };
    }
  }

  static int compare(JsonNode node, String value) {
    String text = node.isMissingNode() || node.isNull() ? (value.equals("true") || value.equals("false") ? "false" : "") : node.asText();
    Instant a = instant(text);
    Instant b = instant(value);
    if (a != null && b != null) {
      return a.compareTo(b);
    }
    return text.compareTo(value);
  }

  private static Instant instant(String text) {
    if (text.length() < 10 || !Character.isDigit(text.charAt(0))) {
      return null;
    }
    try {
      return OffsetDateTime.parse(text.endsWith("Z") || text.matches(".*[+-]\\d\\d:\\d\\d$") ? text : text + "Z").toInstant();
    } catch (DateTimeParseException e) {
      return null;
    }
  }

  // ---------------------------------------------------------------- orderBy
  static Comparator<JsonNode> orderBy(String orderBy) {
    Comparator<JsonNode> result = (a, b) -> 0;
    if (orderBy == null || orderBy.isBlank()) {
      return result;
    }
    for (String part : orderBy.split(",")) {
      String[] words = part.trim().split("\\s+");
      // folder sorts by mimeType text rather than putting folders first as Drive does, and every
      // key compares as text, so a quotaBytesUsed of 10 sorts before 9.
      String field = words[0].equals("folder") ? "mimeType" : words[0].equals("quotaBytesUsed") ? "size" : words[0];
      Comparator<JsonNode> one = Comparator.comparing((JsonNode n) -> n.path(field).asText(), String.CASE_INSENSITIVE_ORDER);
      if (words.length > 1 && words[1].equalsIgnoreCase("desc")) {
        one = one.reversed();
      }
      result = result.thenComparing(one);
    }
    return result;
  }

  // ---------------------------------------------------------------- fields
  /** Parses "a,b(c,d(e)),f" into a tree; null means all fields. */
  static Map<String, Object> fields(String fields) {
    if (fields == null || fields.isBlank() || fields.trim().equals("*")) {
      return null;
    }
    int[] pos = {0};
    return fieldList(fields.replace(" ", ""), pos);
  }

  private static Map<String, Object> fieldList(String text, int[] pos) {
    Map<String, Object> result = new LinkedHashMap<>();
    while (pos[0] < text.length() && text.charAt(pos[0]) != ')') {
      int start = pos[0];
      while (pos[0] < text.length() && ",()".indexOf(text.charAt(pos[0])) < 0) {
        pos[0]++;
      }
      String name = text.substring(start, pos[0]);
      Object sub = null;
      if (pos[0] < text.length() && text.charAt(pos[0]) == '(') {
        pos[0]++;
        sub = fieldList(text, pos);
        pos[0]++;
      }
      // A slash path such as owners/emailAddress puts both names at this level; Drive reads it as
      // emailAddress inside owners.
      for (String path : name.split("/")) {
        result.put(path, sub);
      }
      if (pos[0] < text.length() && text.charAt(pos[0]) == ',') {
        pos[0]++;
      }
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  static JsonNode select(JsonNode node, Map<String, Object> fields) {
    if (fields == null || fields.containsKey("*")) {
      return node;
    }
    if (node.isArray()) {
      ArrayNode array = JsonNodeFactory.instance.arrayNode();
      node.forEach(element -> array.add(select(element, fields)));
      return array;
    }
    if (!node.isObject()) {
      return node;
    }
    ObjectNode result = JsonNodeFactory.instance.objectNode();
    for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
      Map.Entry<String, JsonNode> entry = it.next();
      if (fields.containsKey(entry.getKey())) {
        result.set(entry.getKey(), select(entry.getValue(), (Map<String, Object>) fields.get(entry.getKey())));
      }
    }
    return result;
  }
}
