/*
 * Manages a trip's working folder on disk: it creates or empties the folder, appends CSV text to a
 * file that is then gzipped and removed, and uploads the folder's .gz files oldest first.
 * uploadFile takes the next block id and returns the updated one, so the caller keeps the counter
 * across calls. An upload failure stops the loop and leaves that file and the later files on disk
 * for the next call, which resends them starting from the same id.
 */
package com.renrato.uitl;

import com.renrato.activity.MyAplication;
import com.renrato.httpcall.comHttpToDataPlatform;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Comparator;

// 行程文件夹操作，包括创建和删除
public class FileOperator {
	// 生成行程文件夹，如果目录不存在，则先做创建。然后清空其下的文件
	public void creatFileFolder(String tripInfoFileFolder) {
		// mkdir creates only the last path element, so the parent directories must already exist.
		File fileFolderPath = new File(tripInfoFileFolder);
		// 如果文件夹不存在，则新建文件夹
		if (!fileFolderPath.exists()) {
			fileFolderPath.mkdir();
		}
		// 如果文件夹存在，则删除其下的所有文件
		try {
			// A freshly created folder has nothing to delete; an existing one is emptied so a new
			// trip starts without leftover blocks.
			delAllFile(tripInfoFileFolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除指定文件夹下所有文件及子文件夹（不删除当前文件夹）
	public void delAllFile(String fileFolderPathStr) {
		File file = new File(fileFolderPathStr);
		if (file.exists() && file.isDirectory()) {
			File temp = null;
			String[] tempList = file.list();
			for (int i = 0; i < tempList.length; i++) {
				// The separator is added only when the path lacks one, so both "dir/" and "dir"
				// give "dir/name".
				if (fileFolderPathStr.endsWith(File.separator)) {
					temp = new File(fileFolderPathStr + tempList[i]);
				} else {
					temp = new File(fileFolderPathStr + File.separator
							+ tempList[i]);
				}
				if (temp.isFile()) {
					temp.delete();
				}
				// Subfolders are emptied recursively first, because File.delete does not remove a
				// non-empty directory.
				if (temp.isDirectory()) {
					try {
						delAllFile(temp.toString());
						temp.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 上传文件夹下的.gz文件，上传成功的文件即时删除
	 * 
	 * @return 下一个待上传的block_id
	 */
	public int uploadFile(boolean isTripEndUpload, String tripInfoFileFolder, int block_id,
			String trip_id, comHttpToDataPlatform comHttp) {
		File file = new File(tripInfoFileFolder);
		if (file.exists() && file.isDirectory()) {
			File temp = null;
			String[] tempList = file.list();
			// 按生成先后上传，blockid依次递增，最后一块为-1
			Arrays.sort(tempList, new Comparator<String>() {
				public int compare(String a, String b) {
					return Long.valueOf(new File(file, a).lastModified()).compareTo(new File(file, b).lastModified());
				}
			});
			for (int i = 0; i < tempList.length; i++) {
				if (tripInfoFileFolder.endsWith(File.separator)) {
					temp = new File(tripInfoFileFolder + tempList[i]);
				} else {
					temp = new File(tripInfoFileFolder + File.separator
							+ tempList[i]);
				}
				if (temp.isFile()) {
					// Entries without ".gz" in their names are skipped and use no block id.
					if (tempList[i].contains(".gz")) {
						try {
							// 行程结束时最后一个文件的blockid为-1
							int uploadBlockId = -1;
							// The last entry of the sorted list is sent as -1 at trip end; for
							// example, three .gz files with block_id 5 are sent as 5, 6 and -1,
							// and 8 is returned.
							if(i == tempList.length-1 && isTripEndUpload){
								uploadBlockId = -1;
							}
							else{
								uploadBlockId = block_id;
							}
							int resCode = comHttp.sendSensorData(trip_id, uploadBlockId,
									tripInfoFileFolder + File.separator
											 + tempList[i]);
							// On 401 the stored credentials are used to log in again, and the same
							// block is retried once with the same id.
							if (resCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
								comHttp.Login(MyAplication.getMyInfo()
										.getuserId(), MyAplication.getMyInfo()
										.getpsw());
								resCode = comHttp.sendSensorData(trip_id,
										uploadBlockId,
										tripInfoFileFolder + File.separator
												 + tempList[i]);
							}
							// Deleting on success stops a later call from resending the file;
							// incrementing only on success keeps ids contiguous.
							if (resCode == HttpURLConnection.HTTP_OK) { // 单个上传成功就应该即时删除
								temp.delete();
								block_id++;
							} else {
								return block_id;
							}
						} catch (Exception e) {
							e.printStackTrace();
							return block_id;
						}
					}
				}
			}
		}
		return block_id;
	}

	/**
	 * 创建CSV文件
	 */
	public boolean createCSVFile(String filePath){
		boolean result = false;
		try{
			File file = new File(filePath);
			if(!file.exists()){
				// An existing file is kept as is, and the result is true either way.
				file.createNewFile();
			}
			result = true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean writeCSVFileAndCompress(String filePath, StringBuffer msg){
		boolean result = true;
		try {
			// Append mode adds msg after any existing content.
			Writer out = new FileWriter(filePath, true);
			out.write(msg.toString());
			out.close();
			// The CSV is deleted only after the write and the compression return without an
			// IOException; otherwise false is returned and the file stays.
			FileGZIP.doCompressFile(filePath);
			File csvFile = new File(filePath);
			csvFile.delete();
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
}
