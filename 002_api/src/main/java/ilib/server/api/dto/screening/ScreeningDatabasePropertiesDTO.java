package ilib.server.api.dto.screening;

/**
 * A screening database as client and server name it: its file name, its hash and the flag it is
 * screened with. The library size stays 0 where the constructor without it is used.
 */
public class ScreeningDatabasePropertiesDTO {


	// Constructors
	public ScreeningDatabasePropertiesDTO() {}


	public ScreeningDatabasePropertiesDTO(String name, String hash, String flag) {
		this.name = name;
		this.hash = hash;
		this.flag = flag;
	}


	/**
	 * Sets the first three through the shorter constructor, then sets the size.
	 */
	public ScreeningDatabasePropertiesDTO(String name, String hash, String flag, int libSize) {
		this(name, hash, flag);
		this.libSize = libSize;
	}
	//</>




	// Methods
	public String getFlag() {
		return flag;
	}


	/**
	 * In the /databases listing, this equals UtilsForServerAndLS.hashLdbDatabase of the database
	 * directory, as the controller test checks.
	 */
	public String getHash() {
		return hash;
	}


	public int getLibSize() {
		return libSize;
	}


	public String getName() {
		return name;
	}


	public void setFlag(String flag) {
		this.flag = flag;
	}


	public void setHash(String hash) {
		this.hash = hash;
	}


	public void setLibSize(int libSize) {
		this.libSize = libSize;
	}


	public void setName(String name) {
		this.name = name;
	}


	@Override
	public String toString() {
		return "ScreeningDatabasePropertiesDTO [name=" + name + ", hash=" + hash + ", flag=" + flag + ", libSize=" + libSize + "]";
	}
	//</>




	// Fields
	private String name;
	private String hash;
	private String flag;
	private int libSize;
	//</>
}
