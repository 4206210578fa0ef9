/*
 * Builds file-system paths for job artifacts and extracts uploaded zip archives into a folder.
 * Most getters join a job's directory, an optional sub-job folder and a fixed file name with "/".
 * They rely on job.getDirectory() already holding the job's folder. The two id-based methods
 * derive such a folder from a base directory in SettingsManager, made absolute and suffixed with
 * job_<id>. unZipIt is static and uses only its arguments.
 */
package ilib.server.utils;

import ilib.server.SettingsManager;
import ilib.server.persistence.entity.ConfgenJob;
import ilib.server.persistence.entity.Job;
import ilib.server.persistence.entity.ScreeningJob;
import ilib.server.persistence.service.ScreeningJobService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class PathUtils {
	
	@Autowired
	ScreeningJobService screeningJobService;
	@Autowired
	SettingsManager settingsManager;

	/**
	 * Result sits directly in the job directory, with no sub-job folder.
	 */
	public String getAdvancedPropertiesFilePathForConfGenJob(ConfgenJob confgenJob) {
		return new StringBuilder()
				.append(confgenJob.getDirectory())
				.append("/")
				.append("advanced.properties")
				.toString();
	}

	public String getConfgenJobDirectoryPathForId(Long jobId) {
		File baseDirectory = new File(settingsManager.getConfgenJobDirectory());
		// Example: base "jobs" resolved against the working directory "/srv" and id 7 give
		// "/srv/jobs/job_7"; a null id gives "job_null".
		return baseDirectory.getAbsolutePath() + "/job_" + jobId;
	}

	/**
	 * Example: directory "/srv/jobs/job_7" and folder "sub_0" give
	 * "/srv/jobs/job_7/sub_0/results.ldb"; any Job is accepted.
	 */
	public String getConfgenOutputFile(Job confgenJob, String subJobFolderName) {
		return new StringBuilder()
				.append(confgenJob.getDirectory())
				.append("/")
				.append(subJobFolderName)
				.append("/")
				.append("results.ldb")
				.toString();
	}

	public String getErrorAndProgressOutputFileForId(Job job, String subJobFolderName) {

		return new StringBuilder()
				.append(job.getDirectory())
				.append("/")
				.append(subJobFolderName)
				.append("/")
				.append("errors-and-progress-report.txt")
				.toString();
	}

	public String getHitlistFilePathForId(Job job, String subJobFolderName) {
		return new StringBuilder()
				.append(job.getDirectory())
				.append("/")
				.append(subJobFolderName)
				.append("/")
				.append("result-hitlist.sdf")
				.toString();

	}

	public String getInputMoleculeFilePathForConfGenJob(ConfgenJob confgenJob) {
		String filename = "molecules.sdf";

		// Input types other than the three listed keep the molecules.sdf default; a null input
		// type makes the enum switch throw NullPointerException.
		switch (confgenJob.getInputType()) {
			case SDF:
				filename = "molecules.sdf";
				break;
			case SMI:
				filename = "molecules.smi";
				break;
			case MOL2:
				filename = "molecules.mol2";
				break;
			default:
				break;
		}
		return confgenJob.getDirectory() + "/" + filename;
	}

	public String getJobDirectoryPathForId(Long jobId) {
		// Same layout as confgen job folders, but under the screening base directory.
		File baseDirectory = new File(settingsManager.getScreeningJobDirectory());
		return baseDirectory.getAbsolutePath() + "/job_" + jobId;
	}

	public String getNonErrorLogOutputFileForId(Job job, String subJobFolderName) {
		return new StringBuilder()
				.append(job.getDirectory())
				.append("/")
				.append(subJobFolderName)
				.append("/")
				.append("non-error-log.txt")
				.toString();
	}

	public String getConfGenFailedLogFileForId(Job job, String subJobFolderName) {

		return new StringBuilder()
				.append(job.getDirectory())
				.append("/")
				.append(subJobFolderName)
				.append("/")
				.append("results-failed.log")
				.toString();
	}

	/**
	 * The PBS, Slurm and SGE submit-file getters differ only in the file name written into the
	 * sub-job folder.
	 */
	public String getPbsSubmitFilePathForJob(Job job, String subJobFolderName) {
		return new StringBuilder()
				.append(job.getDirectory())
				.append("/")
				.append(subJobFolderName)
				.append("/")
				.append("pbs.submit")
				.toString();
	}

	public String getSlurmSubmitFilePathForJob(Job job, String subJobFolderName) {
		return new StringBuilder()
				.append(job.getDirectory())
				.append("/")
				.append(subJobFolderName)
				.append("/")
				.append("slurm.submit")
				.toString();
	}

	public String getPharmacophoreFilePathForScreeningJob(ScreeningJob screeningJob) {
		return new StringBuilder()
				.append(screeningJob.getDirectory())
				.append("/")
				.append("pharmacophores.pmz")
				.toString();
	}

	public String getSgeSubmitFilePathForJob(Job job, String subJobFolderName) {
		return new StringBuilder()
				.append(job.getDirectory())
				.append("/")
				.append(subJobFolderName)
				.append("/")
				.append("sge.submit")
				.toString();
	}

	public static void unZipIt(MultipartFile zippedDatabases, String outputFolder) throws IOException {

		// A 1 KB buffer reused for every entry.
		byte[] buffer = new byte[1024];

		try (ZipInputStream zis = new ZipInputStream(zippedDatabases.getInputStream())) {
			ZipEntry ze = zis.getNextEntry();

			// The trailing separator stops a sibling folder such as "/out2" from passing the
			// prefix check for "/out".
			String outputRoot = new File(outputFolder).getCanonicalPath() + File.separator;

			while (ze != null) {

				String fileName = ze.getName();
				// Entry names containing ".." are resolved by getCanonicalPath below, so the check
				// sees the real target.
				File newFile = new File(outputFolder + File.separator + fileName);

				// reject entries that would be written outside the output folder
				if (!newFile.getCanonicalPath().startsWith(outputRoot)) {
					throw new IOException("Zip entry outside of target folder: " + fileName);
				}

				// Directory entries only create folders and hold no data to copy.
				if (ze.isDirectory()) {
					newFile.mkdirs();
					ze = zis.getNextEntry();
					continue;
				}

				// create all non exists folders
				new File(newFile.getParent()).mkdirs();

				try (FileOutputStream fos = new FileOutputStream(newFile)) {
					int len;
					// ZipInputStream.read returns -1 at the end of the current entry, so this
					// copies exactly one entry's bytes.
					while ((len = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}
				}
				ze = zis.getNextEntry();
			}

			// The stream is also closed again by the try-with-resources block.
			zis.closeEntry();
			zis.close();
		}

	}

}
