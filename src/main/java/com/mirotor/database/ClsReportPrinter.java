/*
 * Reads queue numbers and reprint counts from the local database, and sends print jobs over TCP to
 * the network printers in the printer list. Each static print method starts a PrintTask on a
 * background thread and passes the text plus a category id, which is empty for receipts and
 * reports. doInBackground picks printers by job type and category and opens one socket per
 * printer. sendPrintOrder then turns the marker-laden text into printer command bytes on that
 * socket.
 */
package com.mirotor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mirotor.helper.PrinterTCP;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

public class ClsReportPrinter {
    /**
     * Returns the queue_manager_id of the first row for the sale as text, or "0" when no row
     * matches.
     */
    public static String getQueueNo(SQLiteDatabase db, String posuuid) {
        int toret = 0;
        String[] whereargs = new String[1];
        String whereclause = "posuuid = ?";

        whereargs[0] = posuuid;

        Cursor c = db.query("queue_manager", new String[] {"queue_manager_id"}, whereclause, whereargs, null, null, null);
        if (c.moveToFirst()) {
            toret = c.getInt(c.getColumnIndex("queue_manager_id"));
        }
        c.close();

        return String.valueOf(toret);
    }
    /**
     * Counts the pos_reprint rows for the sale, which is zero when none match.
     */
    public static long getReceiptPrintedCopy(SQLiteDatabase db, String posuuid) {
        String[] whereargs = new String[1];
        String whereclause = "posuuid = ?";

        whereargs[0] = posuuid;

        long count = DatabaseUtils.queryNumEntries(db, "pos_reprint", whereclause, whereargs);

        return count;
    }

    /**
     * The category id travels as the second task parameter, so only printers whose category string
     * contains it get the item list.
     */
    public static void printItemList(final Context ctx, final String orderstring, String catuuid) {
        new PrintTask(ctx, PrintTask.PrintType.ITEM_LIST).execute(new String[] {orderstring, catuuid});
    }
    /**
     * An empty second parameter skips the category filter, so every receipt-enabled printer gets
     * the job.
     */
    public static void printReceipt(final Context ctx, final String contents) {
        new PrintTask(ctx, PrintTask.PrintType.RECEIPT).execute(new String[] {contents, ""});
    }
    /**
     * Reports have no per-printer flag in doInBackground, and the empty category skips the
     * category check, so every listed printer gets them.
     */
    public static void printReport(final Context ctx, final String contents) {
        new PrintTask(ctx, PrintTask.PrintType.REPORT).execute(new String[] {contents, ""});
    }
    public static class PrintTask extends AsyncTask<String, Void, Void> {
        /**
         * The printer list is read once when the task is built, so later changes to it do not
         * affect a running task.
         */
        private final List<PrinterTCP> mPrinterTCPs;
        private final PrintType mPrintType;
        
        String dstAddress;
    	int dstPort;
    	/**
    	 * Holds the text of the latest connection or I/O error; each later failing printer
    	 * overwrites it.
    	 */
    	String response = "";
    	boolean mRun;
    	/**
    	 * dataOut and out both wrap the same socket output stream, and sendPrintOrder sends every
    	 * command and text byte through dataOut.
    	 */
    	protected DataOutputStream dataOut;
        BufferedReader in;
        private PrintWriter out;
        private static final int BUFFER_SIZE = 1024 * 1024;
    	
        public PrintTask(final Context ctx, final PrintType printType) {
            mPrinterTCPs = PrinterTCP.getPrinterList(ctx);
            mPrintType = printType;
        }
    	/**
    	 * Writes only once out exists and has recorded no error; PrintWriter.checkError also
    	 * flushes first.
    	 */
    	public void sendMessage(String message) {
			if (out != null && !out.checkError()) {
				out.print(message);
				out.flush();
			}
		}
    	/**
    	 * Does nothing until sendPrintOrder has opened a stream.
    	 */
    	public void sendByte(byte[] data) throws IOException {
    		if(dataOut != null)
    			dataOut.write(data);
		}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * Keeps only the low byte of each int, e.g. 300 becomes 44 and 256 becomes 0.
         */
        private static byte[] generateCommand(int... integers) {
            byte[] bytes = new byte[integers.length];
            for (int i = 0; i < integers.length; i++) {
                bytes[i] = (byte) integers[i];
            }
            return bytes;
        }
        String[] pipeSplit(String data) {
        	// The -1 limit keeps trailing empty fields, so "a|b|" gives three fields with the last
        	// one empty, and column positions stay in step.
        	return data.split("\\|", -1);
        }
        @Override
        protected Void doInBackground(String... params) {
            // Each printer has its own socket and its own try block, so a failure on one printer
            // is logged and the loop goes on to the next.
            for (PrinterTCP printerTCP : mPrinterTCPs) {
            Socket socket = null;
            try
			{
                    // Item lists and receipts go only to printers flagged for them; reports pass
                    // this check unconditionally.
                    if ((mPrintType == PrintType.ITEM_LIST && !printerTCP.isPrintItemList())
                            || (mPrintType == PrintType.RECEIPT && !printerTCP.isPrintReceipt())) {
                        continue;
                    }

                    // The category test is a substring match on the printer's category string.
                    if(!TextUtils.isEmpty(params[1]) && !printerTCP.getCategoryString().contains(params[1])) {
                        //not a printer for selected category.
                        continue;
                    }
                    InetAddress serverAddr = InetAddress.getByName(printerTCP.getPrinterIP());
                    socket = new Socket(serverAddr, printerTCP.getPrinterPort());
                    sendPrintOrder(socket, params[0]);
                    socket.close();
			} catch (UnknownHostException e) {
				e.printStackTrace();
				response = "UnknownHostException: " + e.toString();
			} catch (IOException e) {
				e.printStackTrace();
				response = "IOException: " + e.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block also closes the socket when sendPrintOrder threw before the
				// close above.
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
            }
            return null;
        }

        /**
         * Works through the text line by line. Marker lines either print separator rules or set
         * state: the alignment list, the cumulative column stops and a scale factor. Every other
         * line is split on pipes, and each field is positioned and aligned from that state before
         * a line feed is sent. The job ends with a trailing feed and the cut command.
         */
        private void sendPrintOrder(Socket xpwTcpSocket, String tosend) throws IOException {
            xpwTcpSocket.setReceiveBufferSize(BUFFER_SIZE);
            dataOut = new DataOutputStream(xpwTcpSocket.getOutputStream());

            out = new PrintWriter( new BufferedWriter(new OutputStreamWriter( xpwTcpSocket.getOutputStream())), true);
            // The literal backslash-r-backslash-n text is first rewritten to the vbCrLf marker, so
            // either form separates lines in the split below.
            tosend = tosend.replace("\\r\\n", " & vbCrLf & ");
            String[] lines = tosend.split(" & vbCrLf & ", -1);

            int mSpFontSize = 1;

            sendByte(generateCommand(27, 33, 0)); // Select print mode
            sendByte(generateCommand(27, 36, 1, 1)); // Set absolute print position

            String alignDef[] = null;
            String colSize[] = null;
            double factor = 1;
            // Forty-eight dashes, printed once for each rule marker and twice for the double-line
            // marker.
            String separator = "------------------------------------------------";

            // Markers are found with contains and tested in this order, so a line holding several
            // markers is handled only by the first matching branch.
            for (String line : lines) {
                if (line.contains("~~left margin~~")) {
                    sendByte(generateCommand(27, 108, 1));
                } else if(line.contains("~~font size~~") ||
                        line.contains("~~dashline~~") ||
                        line.contains("~~font style~~") ||
                        line.contains("~~emptyline~~") ||
                        line.contains("~~right margin~~") ||
                        line.contains("~~header end~~")) {
                    // do nothing for the time being...
                } else if (line.contains("~~alignDef~~")) {
                    // Alignment letters per column, e.g. "L|R|R"; they apply to every following
                    // row until another alignDef line replaces them.
                    alignDef = pipeSplit(line.replace("~~alignDef~~", ""));
                } else if (line.contains("~~dottedline~~")) {
                    sendByte(separator.getBytes("GBK"));
                    sendByte(generateCommand(10)); //line break
                } else if (line.contains("~~line~~")) {
                    sendByte(separator.getBytes("GBK"));
                    sendByte(generateCommand(10)); //line break
                } else if (line.contains("~~Double line~~")) {
                    sendByte(separator.getBytes("GBK"));
                    sendByte(generateCommand(10)); //line break

                    sendByte(separator.getBytes("GBK"));
                    sendByte(generateCommand(10)); //line break
                } else if (line.contains("~~column size~~")) {
                    // Widths are given per column, e.g. "~~column size~~10|20|30"; they persist
                    // for later rows just like alignDef.
                    colSize = pipeSplit(line.replace("~~column size~~", ""));

                    if (colSize != null && colSize.length > 0) {
                        int totalWidth = 0;
                        for(int i = 0; i < colSize.length; i++) {
                            String val = colSize[i];
                            val = val.replaceAll("\\D+", "");
                            if (val.equals("")) {
                                val = "0";
                            }
                            totalWidth += Integer.parseInt(val);
                            // Each entry is overwritten with the running total, turning widths
                            // into column end stops: 10, 20 and 30 become 10, 30 and 60 with
                            // totalWidth 60. Non-digits are dropped and an empty entry counts as
                            // 0.
                            colSize[i] = String.valueOf(totalWidth);
                        }
                        int physicalPrintWidth = 0;
                        // The total is scaled to the physical width of the job type: a receipt
                        // with total 60 gets factor 650/60, about 10.83, and a report would use
                        // 800.
                        switch (mPrintType) {
                            case ITEM_LIST:
                            case RECEIPT:
                                physicalPrintWidth = 650;
                                break;
                            case REPORT:
                                physicalPrintWidth = 800;
                                break;
                        }
                        //overall print width....
                        if(totalWidth > 0) {
                            // A zero total leaves the factor unchanged, which also avoids dividing
                            // by zero.
                            factor = (double) physicalPrintWidth / (double) totalWidth;
                        }
                    }
                } else {
                    // A line without pipes that holds only whitespace is dropped with no line
                    // feed.
                    if (!line.contains("|") && line.trim().equals("")) {
                        continue;
                    }

                    int col;
                    String data[] = pipeSplit(line);
                    for (col = 0; col < data.length; col++) {

                        // Fields are sent only after a column size line has been seen; before
                        // that, a data row produces just the line feed and the command after it.
                        if (colSize != null && colSize.length > 0) {
                            int width = 1;
                            // Colums that should be set to starting position
                            if (col != 0 && col < colSize.length) {
                                // Column n starts at the stop of column n-1. With stops 10, 30 and
                                // 60 and factor 10.83, column 1 starts at 108 and column 2 at 325.
                                // Column 0 and any column past the stop list keep width 1.
                                int colindex = col - 1;
                                colSize[colindex] = colSize[colindex].replaceAll("\\D+", "");

                                width = (int)(Double.parseDouble(colSize[colindex])*factor);
                                if(width < 1)
                                    width = 1;
                            }
                            // take alignment from alignDef, should be same count as colSize if all was correct.
                            String alignInString = "L";
                            if (alignDef != null && col < alignDef.length)
                                alignInString = alignDef[col];
                            // Unknown or missing letters send the same bytes as "L"; L, C and R
                            // differ only in the last byte, which is 0, 1 and 2.
                            switch (alignInString) {
                                case "L":
                                    sendByte(generateCommand(27, 97, 0));
                                    break;
                                case "R":
                                    sendByte(generateCommand(27, 97, 2));
                                    break;
                                case "C":
                                    sendByte(generateCommand(27, 97, 1));
                                    break;
                                default:
                                    sendByte(generateCommand(27, 97, 0));
                                    break;
                            }
                            int containerSize = width - 1;
                            // The position goes out as the low byte and then the high byte of
                            // width-1: width 325 gives 324, sent as 68 and 1, while width 1 gives
                            // 0 and 0.
                            sendByte(generateCommand(27, 36, containerSize % 256, containerSize / 256));

                            // Field text is encoded as GBK before it is sent.
                            sendByte(data[col].getBytes("GBK"));//output print data
                        }
                    }
                    sendByte(generateCommand(10)); //line break
                    sendByte(generateCommand(27, 106, 100));
                }
            }

            // After the last line, one more feed and the same trailing command go out before the
            // cut command.
            sendByte(generateCommand(10)); //line break
            sendByte(generateCommand(27, 106, 100));

            int cutcmd, cutsize, cutmin;
            cutcmd = 29;
            cutsize = 86;
            cutmin = 66;
            sendByte(generateCommand(cutcmd, cutsize, cutmin, 0));
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        /**
         * Decides which printer flag is checked and which physical width scales the columns: 650
         * for item lists and receipts, 800 for reports.
         */
        enum PrintType {
            ITEM_LIST, RECEIPT, REPORT
        }
    }
}
