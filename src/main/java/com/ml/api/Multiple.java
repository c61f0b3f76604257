/*
 * Fetches graph samples for one metric vector over a time range and turns them into a map from
 * vector name to packet time to value. run takes one of two paths. For the "tsdb" interface it
 * builds a CheckGraphDataRequestDTO through Createrequestbody, sends its JSON as a POST and reads
 * the reply with tsdbParser. Createrequestbody turns the vector into one subject tag per hierarchy
 * level through getHierarchialWiseConversionVector and getSubjectWiseTags. Otherwise run fills a
 * GET URL template and reads the reply with Jsonparsing. Each run call overwrites apiTime, which
 * getApiTime returns.
 */
package com.ml.api;

import Cav.ML.Utility.OkhttpConnection.OkhttpConnections;

import com.cavisson.gui.server.external.dto.CheckGraphDataRequestDTO;
import com.cavisson.gui.server.external.dto.CheckGraphDataResponseDTO;
import com.cavisson.tsdb.dto.common.GTag;
import com.cavisson.tsdb.dto.common.GTagsContext;
import com.cavisson.tsdb.dto.common.MeasureCtx;
import com.cavisson.tsdb.dto.common.SubjectContext;
import com.cavisson.tsdb.dto.common.SubjectTags;
import com.cavisson.tsdb.dto.data.Cctx;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import db.psql.ExecuteQuery;

import java.net.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Multiple {

		private static final Logger logger = LogManager.getLogger(Multiple.class);
		/**
		 * Milliseconds spent by the latest run call, so read it through getApiTime right after the
		 * run it belongs to.
		 */
		private double apiTime = 0;

		/**
		 * Expects {"data":[{"vectorName":..,"Samples":[{"PacketTime":..,"graphValue":..}]}]}; a
		 * missing "data" or "Samples" key, or a non-object entry, throws out of this method, and
		 * run catches that.
		 */
		public LinkedHashMap<String, LinkedHashMap<String, Double>> Jsonparsing(String json) {
			LinkedHashMap<String, LinkedHashMap<String, Double>> datamap = new LinkedHashMap<>();
			// JSON parser object to parse the response string
			
			JsonParser jp = new JsonParser();
			JsonObject jsonObject = (JsonObject) jp.parse(json); 
			JsonArray dataArray = jsonObject.getAsJsonArray("data");
			for(int i=0;i<dataArray.size();i++) {
				JsonObject element = (JsonObject) dataArray.get(i);
				JsonArray arr = element.getAsJsonArray("Samples");
				// String.valueOf on a JsonElement gives its JSON text, so a string value arrives
				// quoted and the replace strips the quotes; a missing key gives the text "null".
				String vector = String.valueOf(element.get("vectorName")).replace("\"", "");
				LinkedHashMap<String, Double> datavals = new LinkedHashMap<>();
				for(JsonElement jo : arr) {
					JsonObject packet = (JsonObject) jo;
					String time = packet.get("PacketTime").getAsString();
					Double val  = packet.get("graphValue").getAsDouble();
					// The LinkedHashMap keeps sample order; a repeated PacketTime keeps only its
					// last value, and a repeated vector name replaces the earlier map on the put
					// below.
					datavals.put(time, val);
				}
				datamap.put(vector,datavals);
			}
			return datamap;
		}
		
		
		/**
		 * Any exception is printed and the vectors read up to that point are returned, so callers
		 * get a partial or empty map instead of an error.
		 */
		public LinkedHashMap<String, LinkedHashMap<String, Double>> tsdbParser(String jsonResponse){
			LinkedHashMap<String, LinkedHashMap<String, Double>> datamap = new LinkedHashMap<>();
			try {
				Gson gson = new Gson();
				CheckGraphDataResponseDTO checkGraphDataResponseDTO = gson.fromJson(jsonResponse , CheckGraphDataResponseDTO.class);
				
				// A reply with no sample data is treated as an error reply: its message is logged
				// at debug level only and the empty map comes back.
				if(checkGraphDataResponseDTO.getSampleData() == null) {
					logger.debug("Error while fetching tsdb checkgraph api data in Outlier Detector: {}",checkGraphDataResponseDTO.getErrorMsg());
					return datamap;
				}
				
				for(int i = 0; i < checkGraphDataResponseDTO.getSampleData().length; i++) {
					String vectorName = checkGraphDataResponseDTO.getSampleData()[i].getVecName();
					LinkedHashMap<String, Double> datavals = new LinkedHashMap<>();
					for(int j = 0; j < checkGraphDataResponseDTO.getSampleData()[i].getData().length; j++) {
						String time = checkGraphDataResponseDTO.getSampleData()[i].getData()[j].getPacketTime();
						Double val = checkGraphDataResponseDTO.getSampleData()[i].getData()[j].getGraphValue();
						datavals.put(time, val);
					}
					datamap.put(vectorName, datavals);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return datamap;
		}

		public LinkedHashMap<String, LinkedHashMap<String, Double>> run(String baseUrl,String IP,String StartDate,
				String EndDate,String GroupId,String GraphID,String VectorName,String TestRun,String Mode, Proxy proxy, Integer timeout,String tsdbcheckgraphApitemplate, String alertInterface, String hComp, String rcaTime) throws Exception {
			LinkedHashMap<String, LinkedHashMap<String, Double>> data = new LinkedHashMap<>();
			String url = "";
			String json ="";
			long start =0;
			if(alertInterface.equalsIgnoreCase("tsdb")) {
				
				// Only <IP> is filled into the tsdb template; the time range, ids and vector
				// travel in the POST body.
				url = tsdbcheckgraphApitemplate.replace("<IP>", IP);
				CheckGraphDataRequestDTO requestbody = Createrequestbody(StartDate, EndDate, GroupId, GraphID, VectorName, TestRun, hComp);
				String requestJsonify = jsonify(requestbody);
				logger.debug("Changes API URL tsdbCheckGraphAPI in OutllierDetector: {}\nAPI Request tsdbCheckGraphAPI: {}", url, requestJsonify);
                start = System.currentTimeMillis();
                // Set to the timeout before the call so getApiTime reports the timeout if the
                // request throws; once the requests end it becomes the real elapsed time.
                apiTime = timeout;
                json = OkhttpConnections.sendPostRequest(url, requestJsonify, timeout, timeout, timeout, proxy);
                logger.debug("API Response tsdbCheckGraphAPI in OutllierDetector: {}", json);
                Gson gson = new Gson();
    			CheckGraphDataResponseDTO checkGraphDataResponseDTO = gson.fromJson(json , CheckGraphDataResponseDTO.class);
    			logger.debug("checkGraphDataResponseDTO OutllierDetector: {}", checkGraphDataResponseDTO);
                try {
                	// When the first query returns zero packets, the range is widened. Start
                	// becomes the test run's "st" value from testRunDetails, in epoch
                	// milliseconds, and end becomes rcaTime. rcaTime must match MM/dd/yyyy
                	// HH:mm:ss, or the parse throws and the retry is skipped.
                	if(checkGraphDataResponseDTO.getTotalPacket() == 0) {
                		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                		Date et = sdf.parse(rcaTime);
                		String testRun_Url = "https://" + IP + "/DashboardServer/v2/web/common/testRunDetails?tr=" + TestRun;
    					String testRunDetails = OkhttpConnections.sendGetRequest(testRun_Url, timeout, timeout, timeout,
    							proxy);
    					JsonObject jsonObject = gson.fromJson(testRunDetails, JsonObject.class);
    					try {
    						long startTime = jsonObject.get("st").getAsLong();
    						Date st = new Date(startTime);
    						logger.debug("st: {}, et: {}, after formating stt: {}, ett: {} and rcaTime: {}", st, et, sdf.format(st), sdf.format(et), rcaTime);
    						requestbody = Createrequestbody(sdf.format(st), sdf.format(et), GroupId, GraphID, VectorName, TestRun, hComp);
    						requestJsonify = jsonify(requestbody);
    						// The retry overwrites json, so only the widened result is parsed
    						// below; if any retry step throws, json keeps the first response.
    						json = OkhttpConnections.sendPostRequest(url, requestJsonify, timeout, timeout, timeout, proxy);
    						logger.debug("Param API Response tsdbCheckGraphAPI in OutllierDetector: {}", json);
    					} catch (Exception e) {
    						logger.error("exception: {}, occur while parsing the TRDetails Response: {}",e , testRunDetails);
    					}
                	}else {
                		logger.debug(" not zero : {}",checkGraphDataResponseDTO.getTotalPacket() );
                	}
                }catch (Exception e) {
					e.printStackTrace();
					logger.debug("exception while parsing in outlier");
				}
			}  else {
			
			// Fills each placeholder, switches the literal "mode=2" to the requested Mode and
			// turns spaces into %20; other characters in the values go into the URL as given.
			url = baseUrl.replace("<RangeStartTime>", StartDate).replace("<RangeEndTime>",EndDate).replace("<groupIdvalue>",GroupId).replace("<graphIdvalue>",GraphID).replace("<vectorNamevalue>",VectorName).replace("<IP>",IP).replace("<TestRun>",TestRun).replace("mode=2", "mode="+Mode).replace(" ", "%20");
			logger.debug("API URL CheckGraphAPI in OutllierDetector: {}", url);
			start = System.currentTimeMillis();
			apiTime = timeout;
			json = OkhttpConnections.sendGetRequest(url, timeout, timeout, timeout, proxy);
			logger.debug("API Response CheckGraphAPI in OutllierDetector: {}", json);
			}
			
			// Measured from just before the first request, so on the tsdb path this includes the
			// test-run lookup and the retry.
			apiTime = System.currentTimeMillis() - start;
			try {
				if(alertInterface.equalsIgnoreCase("tsdb")) {
					data = tsdbParser(json);
				} else {
					data = Jsonparsing(json);
				}
				
			}catch (Exception e) {
				// A parse failure prints the URL, and the empty map created at the start is
				// returned.
				System.out.println("URL->"+url);
			}
			return data;
		}
		
		public double getApiTime() {
			return apiTime;
		}
		
		/**
		 * Assembles the tsdb request: global tags from the alert table, measure ids, per-level
		 * subject tags, the time range, test run and default blank context values.
		 */
		public CheckGraphDataRequestDTO Createrequestbody(String start_date, String end_date, String groupId, String graphId, String vector, String testRun, String hComp) {
			
			CheckGraphDataRequestDTO requestDTO = new CheckGraphDataRequestDTO();
			GTagsContext gTagsContext = new GTagsContext();
			// The lookup is keyed by the current thread's name, so the calling thread's name
			// decides which tags are used.
			String gTags = ExecuteQuery.fetchGTagFromAlertTable(Thread.currentThread().getName());
			logger.debug("gTags: {}", gTags);
			if(gTags != null && !gTags.isEmpty()) {
				// Expects comma-separated key=value pairs. An entry without '=' throws
				// ArrayIndexOutOfBoundsException out of this method, since this part is outside
				// the try. Text after a second '=' is dropped.
				String[] gTagArray = gTags.split(",");
				List<GTag> tagList = new ArrayList<>();
				for(String gTag : gTagArray) {
					String[] gTagKeyVal = gTag.split("=");
					GTag tag = new GTag();
					tag.setKey(gTagKeyVal[0]);
					tag.setValue(gTagKeyVal[1]);
					tag.setMode((short) 1);
					tagList.add(tag);
				}
				// All parsed pairs go in as one inner list.
				gTagsContext.getgTag().add(tagList);
			}
			
			try {
				MeasureCtx measureCtx = new MeasureCtx();
				SubjectContext subjectContext = new SubjectContext();
				Cctx cctx = new Cctx();
				
				//SET MEASURE DATA
			
				measureCtx.setMgType("");
				measureCtx.setMetric("");
				measureCtx.setMg("");
				// A non-numeric graphId, groupId or testRun throws NumberFormatException, caught
				// below, so the DTO returned keeps only the fields set before the failure.
				measureCtx.setMetricId(Integer.parseInt(graphId));
				measureCtx.setMgId(Integer.parseInt(groupId));
				
				requestDTO.setMeasure(measureCtx);
				requestDTO.setgTags(gTagsContext);
				
			    //SUBJECT CONTEXT
				
				String convertedvectorpattern = getHierarchialWiseConversionVector(hComp, vector);
				List<SubjectTags> subjectTags = getSubjectWiseTags(hComp, convertedvectorpattern);
				subjectContext.setTags(subjectTags);
				 
			    //CCTX INTIALISED WITH DEFAULT
				cctx.setCck("");
				cctx.setPk("");
				cctx.setU("");
				cctx.setProdType("");
				
				//SET DATA INTO REQUEST BODY FIRST-TEST RUN
				requestDTO.setTestRun(Integer.parseInt(testRun));
			    //SECOND-START TIME
				requestDTO.setStartTime(start_date);
				//THIRD-END TIME
				requestDTO.setEndTime(end_date);
				//FOURTH -SUBJECT CONTEXT
				requestDTO.setSubject(subjectContext);
				//FIFTH - VIEW BY DEFAULT VALUE 0
				requestDTO.setViewBy(0);
				//SIXTH TOKEN INTIALISED BY DEAFULT
				requestDTO.setToken("");
				//SEVENTH CCTX DATA
				requestDTO.setCctx(cctx);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return requestDTO;
		}
		
		// Expands the vector's wildcard so it has one '>'-separated level per hierarchy component
		public String getHierarchialWiseConversionVector(String hComp, String vector) {
			
			String actualVector = "";
			String totalvector = "";
			int beforestarlen = 0;
			int afterstarlen = 0;
			try {
				if (!vector.equals("") && !hComp.equals("")) {

					int hcLength = hComp.split(">").length;
					// Both ".*." and ".*" collapse to a single '*' marker, so the split below sees
					// one separator per wildcard.
					if (vector.contains(".*") && vector.contains(".*.")) {
						vector = vector.replace(".*.", "*");
					} else {
						vector = vector.replace(".*", "*");
					}
					// Example: hComp "Tier>Server>Instance" and vector "T1>.*" give "T1>*", split
					// into ["T1>", ""]. That is one level before the star and none after, two
					// short of three, so two "*" levels are added, giving "T1>*>*".
					String[] sp = vector.split("\\*", -1);
					String afterstarPart = "";
					if (sp.length > 1) {
						// Only the text after the last '*' is kept as the trailing part; with
						// several stars, the middle pieces are dropped.
						afterstarPart = sp[sp.length - 1];
						beforestarlen = sp[0].isEmpty() ? 0 : sp[0].split(">").length;
						if (afterstarPart.startsWith(">")) {
							afterstarPart = afterstarPart.substring(1);
						}
						afterstarlen = afterstarPart.isEmpty() ? 0 : afterstarPart.split(">").length;
					} else {
						beforestarlen = sp[0].split(">").length;
					}
					// If the vector already has more levels than hComp, addstar is negative and
					// the loop never runs. The result is then ">" plus the trailing part, or an
					// empty string.
					if ((beforestarlen + afterstarlen) != hcLength) {
						int addstar = hcLength - (beforestarlen + afterstarlen);
						for (int g = 0; g < addstar; ++g) {
							if (g == 0) {
								if (sp[0].lastIndexOf(">") == (sp[0].length() - 1)) {
									actualVector = sp[0] + "*";
								} else {
									actualVector = sp[0] + ">*";
								}
							} else {
								actualVector = actualVector + ">*";
							}
						}
						if (afterstarlen != 0) {
							totalvector = actualVector + ">" + afterstarPart;
						} else {
							totalvector = actualVector;
						}
					} else {
						// Level counts already match, so the wildcard marker is simply removed.
						totalvector = vector.replace("*", "");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return totalvector;
		}
		
		/**
		 * Pairs hierarchy components with vector levels by position. For "Tier>Server>Instance"
		 * and "T1>*>*" the result is Tier=T1 with mode 1, then Server=* and Instance=* with mode
		 * 2.
		 */
		public List<SubjectTags> getSubjectWiseTags(String hComp, String convertedvectorpattern) {
			
			List<SubjectTags> tagsList = new ArrayList<>();
			try {
				
		    	String hComps[]=hComp.split(">");
		    	String convVector[]=convertedvectorpattern.split(">");
		    	
		    	short mode=1;
				short allmode=2;
		    	// Unequal level counts give an empty list. String.split drops trailing empty
		    	// strings, so "T1>S1>" counts as two levels.
		    	if(hComps.length==convVector.length)
				{
					for(int i =0;i<hComps.length;i++)
					{
						SubjectTags st=new SubjectTags(); 
						st.setKey(hComps[i]);
						st.setValue(convVector[i]);
						if(convVector[i].equals("*"))
						{
							st.setMode(allmode);
						}else{
							st.setMode(mode);
						}
						tagsList.add(st);
					}
				}
		    	
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tagsList;
		}
		
		/**
		 * Returns an empty string if serialization throws.
		 */
		public String jsonify(CheckGraphDataRequestDTO request) {
			Gson gson = new Gson();
			String json = "";
			
			try {
				json = gson.toJson(request, CheckGraphDataRequestDTO.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}
		
	}
