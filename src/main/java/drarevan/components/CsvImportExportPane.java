package drarevan.components;

import java.io.File;

/**
 * Components that can save data in human readable form
 *
 */
public interface CsvImportExportPane extends ImportExportPane {
    /**
     * Save data in human readable form (CSV)
     * 
     * @param exportFile Backup file
     */
    void saveCsvData(File exportFile);
}
