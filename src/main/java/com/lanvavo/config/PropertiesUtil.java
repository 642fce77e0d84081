/*
 * Reads each config path into a Properties object, trying the XML properties format first and the
 * plain key=value format if XML parsing fails. Paths are read in the given order and results
 * appended in that order, so list position mirrors precedence, though missing paths leave no
 * entry. Each read goes through one shared retryer so failures its detector treats as transient
 * are retried.
 */
package com.lanvavo.config;

import com.lanvavo.io.FileUtil;
import com.lanvavo.logging.LogUtil;
import com.lanvavo.logging.Logger;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.retry.IORunnable;
import com.lanvavo.retry.Retryer;
import com.lanvavo.retry.RetryerBuilder;
import com.lanvavo.util.CollectionUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PropertiesUtil {


    /**
     * Up to three retries with a base sleep of 200, applied to failures the FileUtil
     * transient-error detector accepts.
     */
    private static final Retryer<Boolean> retryer = new RetryerBuilder().withMaxRetries(3).withErrorDetector(new FileUtil.IOTransientErrorDetector()).withBaseSleep(200L).build();


    public static List<Properties> loadProperties(final boolean logMissing, String... configPaths) throws IOException{
        List<Properties> result = new ArrayList<>(CollectionUtil.safeCapacity(configPaths));

        for (String path: configPaths
             ) {
            // A path absent at this check is only logged, with its absolute form, when logMissing
            // is set; if the file vanishes after the check, the NoSuchFileException branch below
            // handles it.
            if(FileUtil.exists(Paths.get(path))){
                retryer.runWithRetry(new IORunnable() {
                    @Override
                    public void run() {
                        Properties properties = new Properties();
                        try (InputStream propertyInputStream = openStream(path)) {
                            // Any IOException from loadFromXML, such as
                            // InvalidPropertiesFormatException for a plain-format file, sends
                            // control to the fallback below.
                            properties.loadFromXML(propertyInputStream);
                            result.add(properties);
                        } catch ( NoSuchFileException |FileNotFoundException e) {
                            if (logMissing) {
                                Logger.warn("Can't find config-path. " + path, CommonProtos.LogType.ConfigCommon, CommonProtos.LogSubType.Path, LogUtil.toFilePath(path));
                            }
                        } catch (IOException e) {
                            // Not an XML properties file, fall back to the plain format
                            try (InputStream inputStream = openStream(path)) {
                                // A fresh stream is needed because the XML attempt consumed and
                                // closed the first one; the same Properties object is reused.
                                properties.load(inputStream);
                                result.add(properties);
                            } catch (IOException e2) {
                                // run() declares no checked exceptions, so a failure of the plain
                                // read too leaves as an unchecked exception.
                                throw new RuntimeException(e2);
                            }
                        }
                    }
                });
            }else {
                if (logMissing) {
                        String absolutePath = Paths.get(path).toAbsolutePath().toString();
                        Logger.warn("Can't find config-path. " + absolutePath, CommonProtos.LogType.ConfigCommon, CommonProtos.LogSubType.Path, LogUtil.toFilePath(absolutePath));
                }
            }
        }


        return result;
    }

    private static  InputStream openStream(String path) throws FileNotFoundException {
        return FileUtil.openBufferedInputStream(Paths.get(path));
    }
}
