/*
 * Records a grid chunk that screens one database file, keeping the file's path so each chunk's
 * files get distinct names.
 */
package ilib.server.persistence.entity;

import java.io.File;

import javax.persistence.Entity;

@Entity
public class ScreeningGridExecution extends GridExecution {
	
	private String databasePath;
	
	public ScreeningGridExecution() {
	}
	
	public ScreeningGridExecution(String databasePath, int firstIndex, int lastIndex, Long schedulerId) {
		super(firstIndex, lastIndex);
		this.databasePath = databasePath;
	}
	
	public String getDatabasePath() {
		return databasePath;
	}
	
	/**
	 * Creates identifier for a database file for job-specific file name for database files.
	 */
	@Override
	public String getFileIdentifier() {
		// Drops the directory, turns each character outside letters, digits, _ and - into -, then
		// appends firstIndex: /data/my db.ldb at index 40 gives my-db-ldb40.
		return new File(databasePath).getName().replaceAll("[^a-zA-Z0-9_-]", "-") + getFirstIndex();
	}
	
	public void setDatabasePath(String databasePath) {
		this.databasePath = databasePath;
	}
}
