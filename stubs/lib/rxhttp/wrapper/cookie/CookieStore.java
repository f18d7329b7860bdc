// Stand-in for RxHttp's CookieStore: an OkHttp CookieJar that keeps cookies in memory and in one
// file per host under the given directory (if the directory can be written), dropping expired ones.
package rxhttp.wrapper.cookie;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {
    private final File directory;
    /**
     * Cookies are kept per host in plain files with no size limit, unlike RxHttp's CookieStore,
     * which keeps them in a disk cache bounded by a maximum size.
     */
    private final Map<String, List<Cookie>> byHost = new HashMap<>();

    public CookieStore(File directory) {
        this.directory = directory;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> list = load(url);
        for (Cookie c : cookies) {
            Iterator<Cookie> it = list.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(c.name()) && old.domain().equals(c.domain()) && old.path().equals(c.path())) it.remove();
            }
            list.add(c);
        }
        store(url, list);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie c : load(url)) {
            if (c.expiresAt() > now && c.matches(url)) result.add(c);
        }
        return result;
    }

    private List<Cookie> load(HttpUrl url) {
        List<Cookie> list = byHost.get(url.host());
        if (list != null) return list;
        list = new ArrayList<>();
        File f = file(url);
        if (f != null && f.isFile()) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    Cookie c = Cookie.parse(url, line);
                    if (c != null) list.add(c);
                }
            } catch (IOException ignored) {
                // unreadable file: start empty
            }
        }
        byHost.put(url.host(), list);
        return list;
    }

    private void store(HttpUrl url, List<Cookie> list) {
        long now = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        for (Iterator<Cookie> it = list.iterator(); it.hasNext(); ) {
            Cookie c = it.next();
            if (c.expiresAt() <= now) it.remove();
            else if (c.persistent()) sb.append(c).append('\n');
        }
        File f = file(url);
        if (f == null) return;
        directory.mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException ignored) {
            // not writable: cookies stay in memory only
        }
    }

    private File file(HttpUrl url) {
        return directory == null ? null : new File(directory, url.host());
    }
}
