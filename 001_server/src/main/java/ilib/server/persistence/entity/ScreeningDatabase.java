/*
 * A JPA entity recording a screening database by path, flag, hash, name and molecule count. Only
 * absolutePath can change after construction, since it alone has a setter;
 * ScreeningDatabaseRepository finds rows by path or by hash.
 */
package ilib.server.persistence.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A screening database that a job has used, found again by its hash.
 */
@Entity
public class ScreeningDatabase {
	
	/**
	 * Generated on the first save; null before that.
	 */
	@Id
	@GeneratedValue
	private Long id;
	
	private String absolutePath;
	
	private String flag;
	
	private String hash;
	
	private String name;
	
	/**
	 * Number of molecules in the database.
	 */
	private int libSize;
	
	/**
	 * No-argument constructor that JPA needs to instantiate rows.
	 */
	public ScreeningDatabase() {
	}
	
	public ScreeningDatabase(String absolutePath, String flag, String hash, String name, int libSize) {
		this.absolutePath = absolutePath;
		this.flag = flag;
		this.hash = hash;
		this.name = name;
		this.libSize = libSize;
	}
	
	public String getAbsolutePath() {
		return absolutePath;
	}
	
	public String getFlag() {
		return flag;
	}
	
	public String getHash() {
		return hash;
	}
	
	public Long getId() {
		return id;
	}
	
	public int getLibSize() {
		return libSize;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Changes the stored path while the hash, by which the row can also be found, stays the same.
	 */
	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}
}
