package br.com.syvinix.util;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Generates the ORMLite ormlite_config.txt file.
 */

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * Run off-device to regenerate the config file when the ORM model classes change.
     */
    public static void main(String[] args) throws SQLException, IOException {
        writeConfigFile("ormlite_config.txt");
    }
}
