/*
 * Command-line check of a signed request. It looks up the app named by the first argument in a
 * MariaDB table through DbUtils, then reports whether signature headers built from the four
 * arguments match that app's secret, and prints the request body read from standard input. The
 * repository is created, initialised and registered with DbUtils before the lookup, which goes
 * through DbUtils's static methods rather than the repository itself.
 */
import io.gitee.itxinmeng.encrypt.spring.boot.db.AppAuth;
import io.gitee.itxinmeng.encrypt.spring.boot.db.AppAuthRepository;
import io.gitee.itxinmeng.encrypt.spring.boot.db.DbUtils;
import io.gitee.itxinmeng.encrypt.spring.boot.util.ServletUtil;

import java.io.InputStream;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/** Usage: Example appKey timestamp version sign < body */
public class Example {
    public static void main(String[] args) {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(new DriverManagerDataSource("jdbc:mariadb://localhost:3306/security", "security", "security"));
        AppAuthRepository repository = new AppAuthRepository(jdbcTemplate, "app_auth");
        repository.init();
        DbUtils.setRepository(repository);

        // A null result ends the run early. The tests expect null both for an unknown key and for
        // a row with status 0.
        AppAuth appAuth = DbUtils.findAppAuthByAppKey(args[0]);
        if (appAuth == null) {
            System.out.println("no active app " + args[0]);
            return;
        }
        System.out.println("app: " + appAuth.getAppKey());
        HttpHeaders headers = new HttpHeaders();
        // Headers are filled from args[0] to args[3] in the order the usage line gives. With fewer
        // than four arguments an ArrayIndexOutOfBoundsException is thrown before the check runs.
        headers.add("appKey", args[0]);
        headers.add("timestamp", args[1]);
        headers.add("version", args[2]);
        headers.add("sign", args[3]);
        System.out.println("sign holds: " + ServletUtil.checkSign(headers, appAuth.getAppSecret()));
        // The anonymous HttpInputMessage hands standard input to getBodyString as the body and
        // reuses the same headers.
        System.out.println("body: " + ServletUtil.getBodyString(new HttpInputMessage() {
            public InputStream getBody() {
                return System.in;
            }

            public HttpHeaders getHeaders() {
                return headers;
            }
        }));
    }
}
