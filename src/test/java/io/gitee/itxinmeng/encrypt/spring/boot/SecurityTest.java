/*
 * Integration tests against a local MariaDB database for the app lookup, the signature check and
 * the header and body helpers. Setup drops and recreates a separate app_auth_test table, inserts
 * one active app (k1, status 1) and one disabled app (k0, status 0), and registers the repository
 * with DbUtils. The database tests therefore share that static state and the two rows. No test
 * inserts or deletes rows, so the expected count of 2 does not depend on the order the tests run
 * in.
 */
package io.gitee.itxinmeng.encrypt.spring.boot;

import io.gitee.itxinmeng.encrypt.spring.boot.db.AppAuth;
import io.gitee.itxinmeng.encrypt.spring.boot.db.AppAuthRepository;
import io.gitee.itxinmeng.encrypt.spring.boot.db.DbUtils;
import io.gitee.itxinmeng.encrypt.spring.boot.util.ServletUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import static org.junit.jupiter.api.Assertions.*;

class SecurityTest {
    private static final JdbcTemplate JDBC = new JdbcTemplate(new DriverManagerDataSource("jdbc:mariadb://localhost:3306/security", "security", "security"));
    private static final AppAuthRepository REPOSITORY = new AppAuthRepository(JDBC, "app_auth_test");

    @BeforeAll
    static void setUp() {
        // Dropping first gives each run a fresh table, so init starts from nothing and the row
        // count in initTwiceKeepsTable is exactly 2.
        JDBC.execute("drop table if exists app_auth_test");
        REPOSITORY.init();
        // Status 1 marks k1 as active and 0 marks k0 as disabled; unknownOrDisabledAppIsNull
        // relies on the disabled row.
        JDBC.update("insert into app_auth_test (app_key, app_secret, status) values (?, ?, ?), (?, ?, ?)", "k1", "s1", 1, "k0", "s0", 0);
        DbUtils.setRepository(REPOSITORY);
    }

    @Test
    void initTwiceKeepsTable() {
        REPOSITORY.init();
        // The count stays 2 only if a second init neither drops nor empties an existing table.
        assertEquals(2, JDBC.queryForObject("select count(*) from app_auth_test", Integer.class));
    }

    @Test
    void findsActiveApp() {
        AppAuth appAuth = DbUtils.findAppAuthByAppKey("k1");
        assertEquals("k1", appAuth.getAppKey());
        assertEquals("s1", appAuth.getAppSecret());
    }

    @Test
    void unknownOrDisabledAppIsNull() {
        assertNull(DbUtils.findAppAuthByAppKey("none"));
        // k0 exists but has status 0, so a null here shows the lookup filters on status and does
        // not only test that the key exists.
        assertNull(DbUtils.findAppAuthByAppKey("k0"));
    }

    @Test
    void checksSign() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("appKey", "k1");
        headers.add("timestamp", "1700000000");
        headers.add("version", "1.0");
        // This sign value is fixed for these header values with secret s1. Changing any of them,
        // or the way the sign is computed, makes the first assertion fail.
        headers.add("sign", "659f20e0a84eda91afbb2a65e04800f9");
        assertTrue(ServletUtil.checkSign(headers, "s1"));
        assertFalse(ServletUtil.checkSign(headers, "s2"));
        headers.remove("sign");
        // With the sign header removed the check returns false instead of throwing.
        assertFalse(ServletUtil.checkSign(headers, "s1"));
    }

    @Test
    void joinsHeader() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("a", "x");
        headers.add("a", "y");
        // Repeated values of one header are joined with a comma, and a missing header gives an
        // empty string rather than null.
        assertEquals("x,y", ServletUtil.getHeader(headers, "a"));
        assertEquals("", ServletUtil.getHeader(headers, "b"));
    }

    @Test
    void readsBody() {
        InputStream body = new ByteArrayInputStream("{\"a\":\"1\",\n\"b\":2}".getBytes(StandardCharsets.UTF_8));
        // The expected text shows getBodyString drops the double quotes and the newline from the
        // JSON body.
        assertEquals("{a:1,b:2}", ServletUtil.getBodyString(new HttpInputMessage() {
            public InputStream getBody() {
                return body;
            }

            public HttpHeaders getHeaders() {
                return new HttpHeaders();
            }
        }));
    }
}
