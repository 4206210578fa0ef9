package ilib.server.parser;

import ilib.server.persistence.entity.GridExecution;

import java.util.List;

/**
 * Base for job output parsers; turns per-execution error text into one job-level error message.
 */
public abstract class AbstractJobOutputParser {

  /**
   * checks if the given String matches with certain errors
   *
   * @param errorToTranslate a String, probably an error-String that ligandScout returned
   * @return a new, better understandable String if the errors matched, null otherwise
   */
  private String translateCmdLineError(String errorToTranslate) {
    // A null error is treated as no known error, so the caller falls back to listing scheduler
    // ids.
    if (errorToTranslate == null) {
      return null;
    }

    // Checks are ordered; when several phrases occur in one string, the first match here wins.
    if (errorToTranslate.contains("License check failed")) {
      return "Licensing error:\nThe LigandScout installation that is used by the LigandScout "
          + "Server instance is not activated!";
    }

    if (errorToTranslate.contains("Could not load chemical feature definitions")) {
      return "The LigandScout command-line tools failed to read \'chemicalFeatureDefinitions.xml\'," +
          " which is an essential file. Please check the LigandScout installation on the connected" +
          " remote cluster.";
    }

    if (errorToTranslate.contains("Halogen bond feature not supported")) {
      return "At least one of the used pharmacophores contains a halogen bond feature, which is "
          + "not supported by all of the selected databases."
          + "Screening is therefore not possible. "
          + "Please update your database(s) or use pharmacophores without halogen bond features.";
    }

    // Unmatched text gives null, which callers read as "not a known error".
    return null;
  }

  /**
   * iterates over the given List of GridExecutions and checks if there are any which
   * referenced an error.
   *
   * @param gridExecutions the List of GridExecutions in question
   * @return the translated error of the first execution with a known error, otherwise a
   * String listing the scheduler ids of the executions that had an error.
   */
  public String constructErrorMessageFromGridExecutions(
      List<? extends GridExecution> gridExecutions) {
    // Ids are appended as "id, " so the trailing two characters can be cut after the loop.
    StringBuilder errorMessageBuilder =
        new StringBuilder(
            "Job could not be finished successfully. Errors during scheduler executions ");
    for (GridExecution gridExecution : gridExecutions) {
      if (gridExecution.getErrorMessage() != null) {
        String translatedError = translateCmdLineError(gridExecution.getErrorMessage());

        if (translatedError != null) {
          // The first known error is returned alone; later executions are not inspected.
          return translatedError;
        }

        // Only executions with a non-null error message are listed by id.
        errorMessageBuilder.append(gridExecution.getSchedulerId()).append(", ");
      }
    }

    // Cuts the last ", " when ids were listed.
    if (errorMessageBuilder.toString().endsWith(", ")) {
      errorMessageBuilder.setLength(errorMessageBuilder.length() - 2);
    }
    errorMessageBuilder.append(".");

    return errorMessageBuilder.toString();
  }
}
