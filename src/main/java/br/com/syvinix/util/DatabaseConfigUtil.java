package br.com.syvinix.util;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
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
        // Run from the repository root: scans the model sources and writes the raw resource.
        writeConfigFile(new File("src/main/res/raw/ormlite_config.txt"), new File("src/main/java/br/com/syvinix/model"), true);
    }
}
