/*
 * Stores and looks up app credentials in a table whose name is supplied at construction. init
 * creates the table with MySQL-style DDL. findAppAuthByAppKey puts the table name into a query
 * template and turns the first active matching row into an AppAuth.
 */
package io.gitee.itxinmeng.encrypt.spring.boot.db;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public class AppAuthRepository {
    private JdbcTemplate jdbcTemplate;
    private String tableName;
    /**
     * StrUtil.format replaces {} with the table name. The appKey and appSecret aliases become the
     * map keys that are matched to AppAuth properties, and at most one row with status 1 is read.
     */
    private static final String QUERY_SQL = "select app_key as appKey,app_secret as appSecret from {} where app_key = ? and status = 1 limit 1";

    public AppAuthRepository(JdbcTemplate jdbcTemplate,String tableName) {
        this.jdbcTemplate = jdbcTemplate;
        this.tableName = tableName;
    }

    /**
     * 初始化
     */
    public void init(){
        // IF NOT EXISTS means calling init again leaves an existing table and its rows as they
        // are.
        String sql = "CREATE TABLE IF NOT EXISTS `"+tableName+"` (\n" +
                "  `id` bigint NOT NULL AUTO_INCREMENT COMMENT 'id',\n" +
                "  `app_key` varchar(50) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci DEFAULT NULL COMMENT 'key',\n" +
                "  `app_secret` varchar(50) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci DEFAULT NULL COMMENT 'secret',\n" +
                "  `app_type` varchar(50) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci DEFAULT NULL COMMENT 'type',\n" +
                "  `version` varchar(50) CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci DEFAULT NULL COMMENT 'version',\n" +
                "  `status` tinyint DEFAULT NULL COMMENT 'status',\n" +
                "  PRIMARY KEY (`id`)\n" +
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_general_ci COMMENT='app auth';";
        this.jdbcTemplate.execute(sql);
    }
    /**
     * 查询
     */
    public AppAuth findAppAuthByAppKey(String appKey){
        // queryForList gives an empty list when nothing matches, and getFirst then yields null.
        Map<String, Object> map = CollectionUtil.getFirst(jdbcTemplate.queryForList(StrUtil.format(QUERY_SQL,tableName), appKey));
        // A null result means there is no active credential for this key.
        if(map != null){
            // The row map goes through a JSON object so that its keys bind to AppAuth fields by
            // name.
            JSONObject jsonObject = JSONUtil.parseObj(map);
            return JSONUtil.toBean(jsonObject,AppAuth.class);
        }
        return null;
    }
}
