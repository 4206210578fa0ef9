/*
 * Mutable bean of seven integer counters and one float execution time, each with a plain getter
 * and setter whose names give the bean property names. Counters that are never set read 0.
 */
package ilib.server.api.dto.confgen;

/**
 * Counters of a finished conformer generation job, summed over its chunks.
 */
public class ConfGenStatisticsDTO {


	// Methods
	public int getConfGenFailed() {
		return confGenFailed;
	}


	public int getDroppedEntries() {
		return droppedEntries;
	}


	public float getExecutionTime() {
		return executionTime;
	}


	public int getImportFailed() {
		return importFailed;
	}


	public int getInsertedEntries() {
		return insertedEntries;
	}


	public int getRemovedDuplicates() {
		return removedDuplicates;
	}


	public int getRetainedEntries() {
		return retainedEntries;
	}


	public int getUpdatedEntries() {
		return updatedEntries;
	}


	/**
	 * Setters overwrite rather than add, so summing over chunks has to happen before the value is
	 * set here.
	 */
	public void setConfGenFailed(int confGenFailed) {
		this.confGenFailed = confGenFailed;
	}


	public void setDroppedEntries(int droppedEntries) {
		this.droppedEntries = droppedEntries;
	}


	/**
	 * As a float the time keeps about seven significant digits; at 10,000,000 seconds the step
	 * between float values is already 1 second.
	 */
	public void setExecutionTime(float executionTime) {
		this.executionTime = executionTime;
	}


	public void setImportFailed(int importFailed) {
		this.importFailed = importFailed;
	}


	public void setInsertedEntries(int insertedEntries) {
		this.insertedEntries = insertedEntries;
	}


	public void setRemovedDuplicates(int removedDuplicates) {
		this.removedDuplicates = removedDuplicates;
	}


	public void setRetainedEntries(int retainedEntries) {
		this.retainedEntries = retainedEntries;
	}


	public void setUpdatedEntries(int updatedEntries) {
		this.updatedEntries = updatedEntries;
	}
	//</>




	// Fields
	private int confGenFailed;
	private int droppedEntries;
	private int importFailed;
	private int insertedEntries;
	private int removedDuplicates;
	private int retainedEntries;
	private int updatedEntries;
	/**
	 * In seconds.
	 */
	private float executionTime;
	//</>
}
