/*
 * Wraps the list in one property whose name, screeningDatabasePropertiesDTOs, is the JSON key the
 * controller tests query; the list stays null until set.
 */
package ilib.server.api.dto.screening;

import java.util.List;

/**
 * The screening databases the server holds.
 */
public class AvailableLibrariesDTO {


	// Methods
	public List<ScreeningDatabasePropertiesDTO> getScreeningDatabasePropertiesDTOs() {
		return screeningDatabasePropertiesDTOs;
	}


	public void setScreeningDatabasePropertiesDTOs(List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs) {
		this.screeningDatabasePropertiesDTOs = screeningDatabasePropertiesDTOs;
	}
	//</>




	// Fields
	private List<ScreeningDatabasePropertiesDTO> screeningDatabasePropertiesDTOs;
	//</>
}
