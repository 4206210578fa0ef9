/*
 * Persists one ConfGen grid chunk, and names that chunk's files by the first index of the range it
 * covers.
 */
package ilib.server.persistence.entity;

import javax.persistence.Entity;

@Entity
public class ConfGenGridExecution extends GridExecution {
	
	public ConfGenGridExecution() {
	}
	
	public ConfGenGridExecution(int firstIndex, int lastIndex, Long schedulerId) {
		super(firstIndex, lastIndex);
	}
	
	@Override
	public String getFileIdentifier() {
		return Integer.toString(getFirstIndex());
	}
}
