/*
 * Keeps one lazily made ForumAccount per module id and fills it from XML-RPC replies: get_config
 * sets its config, login sets its user, and get_board_stat builds statistics. Every request goes
 * through call(), which makes a fresh client for the module's Url with a CookieTransport. That
 * transport reads and writes the one cookie map shared by all modules. result() turns a reply's
 * result and result_text into a ServiceResult, and text() turns base64 bytes or other values into
 * strings. setCredentials must precede loadUser for a login to happen.
 */
package com.wellaren.manager;

import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.forum.ForumUser;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcClientException;
import org.apache.xmlrpc.client.XmlRpcSunHttpTransport;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to each module's forum over its mobile XML-RPC API. The forum's cookies are kept and sent
 * back on every call; a login keeps its session. A refusal (result false) gives a failed
 * ServiceResult with the forum's result_text; a network failure throws.
 */
public final class ForumManager {
    /** The forum's cookies as a login left them, or null when no user is signed in. */
    public String session;
    /**
     * Cookie name to value, in the order first seen; created by the first reply that sets a
     * cookie.
     */
    public Map<String, String> cookies;
    private final MetadataManager metadataManager;
    /**
     * One account per module id, kept for the life of this manager; the tests drop them by
     * building a new ForumManager.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
    /**
     * Kept until the next setCredentials; loadUser reads both each time it may log in.
     */
    private String username;
    private String password;

    public ForumManager(MetadataManager metadataManager) {
        this.metadataManager = metadataManager;
    }

    /**
     * Synchronized so the check-then-put on the HashMap cannot make two accounts for one id when
     * the sign-in task calls it from both the background and the main thread.
     */
    public synchronized ForumAccount getForumAccount(long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            // getModule throws IllegalArgumentException for an id not in the metadata, and nothing
            // is stored then.
            account = new ForumAccount(metadataManager.getModule(moduleId));
            accounts.put(moduleId, account);
        }
        return account;
    }

    public boolean isSessionActive() {
        return session != null;
    }

    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void loadForumConfig(long moduleId) {
        // A reply without one of the flags leaves that field null, which ForumAccount reads as
        // off; each call replaces the whole config.
        Map<String, Object> response = call(moduleId, "get_config");
        ForumConfig config = new ForumConfig();
        config.guestPeopleEnabled = text(response.get("guest_whosonline"));
        config.signUpEnabled = text(response.get("inappreg"));
        config.guestSearchEnabled = text(response.get("guest_search"));
        config.conversationEnabled = text(response.get("conversation"));
        getForumAccount(moduleId).config = config;
    }

    /**
     * Signs in with the credentials when no session is active, and gives the account's user;
     * without credentials or a session there is none.
     */
    public ServiceResult<ForumUser> loadUser(long moduleId) {
        ForumAccount account = getForumAccount(moduleId);
        // With a session active, or either credential null, no login is sent and the result only
        // reports the user the account already holds.
        if (!isSessionActive() && username != null && password != null) {
            Map<String, Object> response = call(moduleId, "login",
                    username.getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8));
            // Only an explicit result false fails; a reply without a result key counts as success.
            ServiceResult<ForumUser> result = result(response);
            if (!result.success) {
                return result;
            }
            ForumUser user = new ForumUser();
            user.userName = text(response.get("username"));
            user.userId = text(response.get("user_id"));
            user.avatarUrl = text(response.get("icon_url"));
            // A missing or non-boolean can_pm gives false.
            user.messageEnabled = Boolean.TRUE.equals(response.get("can_pm"));
            account.user = user;
            // The session is the text of the cookie map; with no cookie received it is the text
            // "null", which isActive still counts as a session.
            session = String.valueOf(cookies);
        }
        ServiceResult<ForumUser> result = new ServiceResult<ForumUser>();
        // False whenever the account holds no user, with errorMessage left null.
        result.success = account.user != null;
        result.data = account.user;
        return result;
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) {
        Map<String, Object> response = call(moduleId, "get_board_stat");
        ServiceResult<ForumStatistics> result = result(response);
        if (result.success) {
            result.data = new ForumStatistics();
            // The casts expect XML-RPC ints: a missing count stays null, and a value of another
            // type throws ClassCastException.
            result.data.totalThreads = (Integer) response.get("total_threads");
            result.data.totalPosts = (Integer) response.get("total_posts");
            result.data.totalMembers = (Integer) response.get("total_members");
            result.data.activeMembers = (Integer) response.get("active_members");
            result.data.totalOnline = (Integer) response.get("total_online");
            result.data.guestOnline = (Integer) response.get("guest_online");
        }
        return result;
    }

    public boolean signOut(long moduleId) {
        // Reads only the reply's result flag, so the account's user and the session are untouched
        // here.
        return result(call(moduleId, "logout_user")).success;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> call(long moduleId, String method, Object... params) {
        try {
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            // A client is made per request, with the server URL taken from the module, so one
            // manager serves several forums.
            config.setServerURL(new URL(getForumAccount(moduleId).module.Url));
            final XmlRpcClient client = new XmlRpcClient();
            client.setConfig(config);
            // Each request gets a CookieTransport bound to this client, which reaches the
            // manager's cookie map.
            client.setTransportFactory(() -> new CookieTransport(client));
            // The cast expects a struct reply; any other reply throws ClassCastException, which is
            // not wrapped.
            return (Map<String, Object>) client.execute(method, params);
        } catch (XmlRpcException | MalformedURLException ex) {
            // A bad Url or any XML-RPC failure becomes IllegalStateException; inside a
            // BackgroundTask that is logged and ends in onCancelled.
            throw new IllegalStateException("The forum can't be reached: " + method, ex);
        }
    }

    private static <T> ServiceResult<T> result(Map<String, Object> response) {
        ServiceResult<T> result = new ServiceResult<T>();
        result.success = !Boolean.FALSE.equals(response.get("result"));
        result.errorMessage = text(response.get("result_text"));
        return result;
    }

    /** The forum sends some texts as base64, which arrives as bytes. */
    private static String text(Object value) {
        // A base64 value arrives as byte[] and is decoded as UTF-8; a string or number goes
        // through toString, and null stays null.
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return value == null ? null : value.toString();
    }

    /** Sends the kept cookies with each request and keeps the ones that the forum sets. */
    private final class CookieTransport extends XmlRpcSunHttpTransport {
        CookieTransport(XmlRpcClient client) {
            super(client);
        }

        @Override
        protected void initHttpHeaders(XmlRpcRequest request) throws XmlRpcClientException {
            super.initHttpHeaders(request);
            // No Cookie header is sent until some reply has set a cookie.
            if (cookies != null) {
                StringBuilder header = new StringBuilder();
                for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                    // Joins the pairs as "a=1; b=2", with no separator before the first pair.
                    header.append(header.length() == 0 ? "" : "; ").append(cookie.getKey()).append('=').append(cookie.getValue());
                }
                setRequestHeader("Cookie", header.toString());
            }
        }

        @Override
        protected InputStream getInputStream() throws XmlRpcException {
            InputStream in = super.getInputStream();
            List<String> setCookies = getURLConnection().getHeaderFields().get("Set-Cookie");
            if (setCookies != null) {
                for (String setCookie : setCookies) {
                    // Keeps only the name=value part before the first ';', so "sid=abc; Path=/"
                    // gives the key "sid" and the value "abc".
                    String pair = setCookie.split(";", 2)[0];
                    if (cookies == null) {
                        cookies = new LinkedHashMap<String, String>();
                    }
                    // A cookie with an existing name replaces its value but keeps its place in the
                    // LinkedHashMap; a pair without '=' makes indexOf return -1, and substring(0,
                    // -1) throws.
                    cookies.put(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
                }
            }
            return in;
        }
    }

    /**
     * success is true unless the forum sent result false; only loadUser and getStatistics set
     * data.
     */
    public static class ServiceResult<T> {
        public boolean success;
        public T data;
        /** The forum's result_text. */
        public String errorMessage;
    }
}
