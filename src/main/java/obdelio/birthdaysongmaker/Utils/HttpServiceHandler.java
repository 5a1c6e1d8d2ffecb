/*
 * Builds an application/x-www-form-urlencoded body from every key of the JSON object, sends it
 * with the given method, and reads the whole reply line by line. Any exception, including an error
 * status that makes getInputStream throw, yields null, and a connection that was opened is
 * disconnected on every path.
 */
package obdelio.birthdaysongmaker.Utils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Sends a form-encoded request and returns the response body, or null on failure.
 */
public class HttpServiceHandler {

    public String makeServiceCall(String reqUrl, String method, JSONObject params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // params must not be null; values are read with getString, so numbers and booleans are
            // sent as their text.
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (form.length() > 0) form.append('&');
                // Key and value are encoded separately: a = "x y" and b = "1" become a=x+y&b=1.
                form.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(params.getString(key), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod(method);
            // Output must be enabled before getOutputStream; the body is written whatever method
            // is given.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(form.toString().getBytes("UTF-8"));
            os.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so the result ends with one even if the reply
                // did not.
                sb.append(line).append('\n');
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
