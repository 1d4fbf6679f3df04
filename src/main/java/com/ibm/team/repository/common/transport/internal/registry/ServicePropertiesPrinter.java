/*
 * Builds a report of every configuration property declared by the service providers in the
 * registry and writes it to a file, either as CSV or as an HTML table. The print entry points pick
 * a formatter and a file name. printOn then drives that formatter into one shared StringBuffer:
 * header, heading row, one data row per property, and footer. write saves the finished text. Rows
 * are gathered from each provider's prerequisites element and sorted by the chosen columns in the
 * order given, and Column supplies both the heading text and the cell value for each column.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

class ServicePropertiesPrinter {

    /**
     * Starting capacity of the StringBuffer the whole report is built in; the buffer grows beyond
     * it when the report is longer.
     */
    private static final int BUFFER_SIZE = 15000;

    private static final String FILENAME = "service-properties";

    private static final String CSV_EXTENSION = "csv";

    private static final String HTML_EXTENSION = "html";

    /**
     * Prefixed to the file name in write, so the default CSV report is written to
     * "/service-properties.csv".
     */
    private static final String OUTPUT_FOLDER = "/";


    /**
     * Each constant pairs a heading with its own getData, so one list of columns drives the
     * heading row, the cell values and the sort keys at once. Declaration order is the default
     * column and sort order used by print().
     */
    enum Column{
        SERVICE_CLASS_NAME("Service Class Name"){
            @Override
            String getData(IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor) {
                IConfigurationElement serviceProviderElement=configurationPropertyElementDescriptor.getServiceProviderElement();
                String serviceClassName=serviceProviderElement.getAttribute("implementationClass");
                // Keeps only the text after the last period, so "com.example.FooService" gives
                // "FooService"; with no period lastIndexOf returns -1 and the whole name is kept.
                int periodIndex=serviceClassName.lastIndexOf('.');
                String result=serviceClassName.substring(periodIndex+1);
                return result;
            }
        },
        NAME("Name"){
            @Override
            String getData(IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor) {
                return configurationPropertyElementDescriptor.getNameAttribute();
            }
        },
        ACCESS_POLICY("Access Policy"){
            @Override
            String getData(IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor) {
                return configurationPropertyElementDescriptor.getAccessPolicyAttribute();
            }
        },
        TYPE("Type"){
            @Override
            public String getData(IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor) {
                return configurationPropertyElementDescriptor.getTypeAttribute();
            }
        },
        REQUIRED("Required"){
            @Override
            String getData(IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor) {
                return configurationPropertyElementDescriptor.getRequiredAttribute();
            }
        },
        DEFAULT("Default"){
            @Override
            String getData(IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor) {
                return configurationPropertyElementDescriptor.getDefaultAttribute();
            }
        },
        UPDATE_POLICY("Update Policy"){
            @Override
            String getData(IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor) {
                return configurationPropertyElementDescriptor.getUpdatePolicyAttribute();
            }
        },
        DISPLAYABLE_NAME("Displayable Name"){
            @Override
            String getData(IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor) {
                return configurationPropertyElementDescriptor.getDisplayableNameAttribute();
            }
        },
        DESCRIPTION("Description"){
            @Override
            String getData(IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor) {
                return configurationPropertyElementDescriptor.getDescriptionAttribute();
            }
        };

        /**
         * Shown in the heading row and also returned by toString, so a Column prints as its
         * heading.
         */
        private final String heading;

        private Column(String heading) {
            this.heading=heading;
        }

        /**
         * May return null when the attribute is absent; the comparator and both formatters turn
         * null into an empty string or a placeholder cell.
         */
        abstract String getData(IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor);

        String getHeading(){
            return heading;
        }

        public String toString(){
            return getHeading();
        }

    }//Column

    /**
     * Formatters only append to the buffer they are given. printOn calls printHeaderOn, then
     * printHeadingRowOn, then printDataRowOn once per property, then printFooterOn, and the HTML
     * formatter depends on that order to nest its tags.
     */
    static interface IFormatter {

        void printDataRowOn(StringBuffer buffer, IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor, List<Column> columnss);

        void printFooterOn(StringBuffer buffer);

        void printHeaderOn(StringBuffer buffer);

        void printHeadingRowOn(StringBuffer buffer, List<Column> columns);

    }//IFormatter

    /**
     * Used in place of a null attribute when sorting and when writing CSV cells.
     */
    private static final String EMPTY_STRING=new String();

    /**
     * Adds every configuration property of one prerequisites element to the list; a prerequisites
     * element without a configuration properties element adds nothing.
     */
    private void collectConfigurationPropertyElementDescriptors(List<IConfigurationPropertyElementDescriptor> configurationPropertyElementDescriptors, IPrerequisitesElementDescriptor prerequisitesElementDescriptor) {
        IConfigurationPropertiesElementDescriptor configurationPropertiesElementDescriptor=prerequisitesElementDescriptor.getConfigurationPropertiesElementDescriptor();
        if (configurationPropertiesElementDescriptor==null)
            return;
        List<IConfigurationPropertyElementDescriptor> cpeds=configurationPropertiesElementDescriptor.getConfigurationPropertyElementDescriptors();
        for (IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor : cpeds) {
            configurationPropertyElementDescriptors.add(configurationPropertyElementDescriptor);
        }
    }

    /**
     * Walks all providers in registry order; providers without a prerequisites element contribute
     * no rows.
     */
    private void collectConfigurationPropertyElementDescriptors(List<IConfigurationPropertyElementDescriptor> configurationPropertyElementDescriptors,
            List<IServiceProviderElementDescriptor> serviceProviderElementDescriptors) {
        for(IServiceProviderElementDescriptor serviceProviderElementDescriptor : serviceProviderElementDescriptors){
            IPrerequisitesElementDescriptor prerequisitesElementDescriptor=serviceProviderElementDescriptor.getPrerequisitesElementDescriptor();
            if(prerequisitesElementDescriptor==null){
                continue;
            }
            collectConfigurationPropertyElementDescriptors(configurationPropertyElementDescriptors,prerequisitesElementDescriptor);
        }
    }

    /**
     * Collects everything first and sorts the combined list, so rows from different providers
     * interleave by sort key. Collections.sort is stable, so properties equal in every column keep
     * their collection order.
     */
    private List<IConfigurationPropertyElementDescriptor> collectSortedConfigurationPropertyElementDescriptors(List<IServiceProviderElementDescriptor> serviceProviderElementDescriptors,List<Column> columns) {
        List<IConfigurationPropertyElementDescriptor> configurationPropertyElementDescriptors=new ArrayList<IConfigurationPropertyElementDescriptor>(250);
        collectConfigurationPropertyElementDescriptors(configurationPropertyElementDescriptors,serviceProviderElementDescriptors);
        Comparator<IConfigurationPropertyElementDescriptor> comparator=createConfigurationPropertyElementDescriptorComparator(columns);
        Collections.sort(configurationPropertyElementDescriptors,comparator);
        return configurationPropertyElementDescriptors;
    }

    /**
     * Compares column by column in the order given and stops at the first column that differs. For
     * columns [SERVICE_CLASS_NAME, NAME], two properties of "FooService" named "b" and "a" are
     * decided by name, so "a" comes first.
     */
    private Comparator<IConfigurationPropertyElementDescriptor> createConfigurationPropertyElementDescriptorComparator(final List<Column> columns) {
        Comparator<IConfigurationPropertyElementDescriptor> result=new Comparator<IConfigurationPropertyElementDescriptor>(){
            public int compare(IConfigurationPropertyElementDescriptor lhs, IConfigurationPropertyElementDescriptor rhs) {
                int comparison=0;
                for(Column column : columns){
                    comparison=compare(lhs,rhs,column);
                    if(comparison!=0)
                        break;
                }
                return comparison;
            }

            private int compare(IConfigurationPropertyElementDescriptor lhs, IConfigurationPropertyElementDescriptor rhs, Column column) {
                String lhsData=getData(column,lhs);
                String rhsData=getData(column,rhs);
                // String.compareTo compares char values and is case-sensitive, so "Zeta" sorts
                // before "alpha".
                int comparison=lhsData.compareTo(rhsData);
                return comparison;
            }

            private String getData(Column column, IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor) {
                String data=column.getData(configurationPropertyElementDescriptor);
                // A null attribute compares as the empty string and therefore sorts before any
                // non-empty value.
                if(data==null)
                    data=EMPTY_STRING;
                return data;
            }

        };
        return result;
    }

    private IFormatter createCsvFormatter() {
        return new IFormatter(){
            private void printCsvSeparatorOn(StringBuffer buffer) {
                buffer.append(',');
            }

            // Example: a,b is written as "a,b" and x"y as "x""y", while text with none of the four
            // special characters is returned unchanged.
            private String toCsvValue(String value) {
                if (value==null)
                    return EMPTY_STRING;
                if (value.indexOf(',')<0&&value.indexOf('"')<0&&value.indexOf('\n')<0&&value.indexOf('\r')<0)
                    return value;
                return "\""+value.replace("\"","\"\"")+"\"";
            }

            public void printDataRowOn(StringBuffer buffer, IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor, List<Column> columns) {
                int size=columns.size();
                for (int index=0;index<size;index++){
                    Column column=columns.get(index);
                    String data=column.getData(configurationPropertyElementDescriptor);
                    // A null attribute is written as an empty cell, and a value holding a comma,
                    // quote or line break is quoted with its inner quotes doubled.
                    buffer.append(toCsvValue(data));
                    // Separators go only between cells, so three columns give a,b,c with no
                    // trailing comma.
                    if(index!=size-1){
                        printCsvSeparatorOn(buffer);
                    }
                }
                printNewLineOn(buffer);
            }

            public void printFooterOn(StringBuffer buffer) {
                //nothing
            }

            public void printHeaderOn(StringBuffer buffer) {
                //nothing
            }

            // Headings are appended without quoting; none of the Column headings contains a comma
            // or a quote.
            public void printHeadingRowOn(StringBuffer buffer, List<Column> columns) {
                int size=columns.size();
                for (int index=0;index<size;index++){
                    Column column=columns.get(index);
                    String heading=column.getHeading();
                    buffer.append(heading);
                    if(index!=size-1){
                        printCsvSeparatorOn(buffer);
                    }
                }
                printNewLineOn(buffer);
            }

            private void printNewLineOn(StringBuffer buffer) {
                // Each CSV row ends with a single LF.
                buffer.append('\n');
            }

        };
    }

    private IFormatter createHtmlFormatter() {
        return new IFormatter(){

            private static final String HTML_BODY_BEGIN = "<body>";
            private static final String HTML_BODY_END = "</body>";
            private static final String HTML_HTML_BEGIN = "<html>";
            private static final String HTML_HTML_END = "</html>";
            private static final String HTML_TABLE_BEGIN = "<table border=\"1\">";
            private static final String HTML_TABLE_END = "</table>";
            private static final String HTML_TABLE_HEADING_BEGIN = "<th>";
            private static final String HTML_TABLE_HEADING_END = "</th>";
            private static final String HTML_TABLE_DATA_BEGIN = "<td>";
            private static final String HTML_TABLE_DATA_END = "</td>";
            private static final String HTML_TABLE_ROW_BEGIN = "<tr>";
            // Gives the heading row a silver background, which sets it apart from the data rows.
            private static final String HTML_TABLE_ROW_SILVER_BEGIN = "<tr style=\"background-color: silver\">";
            private static final String HTML_TABLE_ROW_END = "</tr>";

            // Every HTML line ends with '\n' followed by '\r', whereas the CSV formatter uses '\n'
            // alone.
            private void printCarriageReturnOn(StringBuffer buffer) {
                buffer.append('\r');
            }

            // Each cell goes on its own line between the row tags, in the order of the columns
            // list, so cells line up with the heading row.
            public void printDataRowOn(StringBuffer buffer, IConfigurationPropertyElementDescriptor configurationPropertyElementDescriptor, List<Column> columns) {
                buffer.append(HTML_TABLE_ROW_BEGIN);
                printNewLineOn(buffer);
                printCarriageReturnOn(buffer);
                for (Column column : columns) {
                    String data=column.getData(configurationPropertyElementDescriptor);
                    data=toHtmlEncodedValue(data);
                    buffer.append(HTML_TABLE_DATA_BEGIN);
                    buffer.append(data);
                    buffer.append(HTML_TABLE_DATA_END);
                    printNewLineOn(buffer);
                    printCarriageReturnOn(buffer);
                }
                buffer.append(HTML_TABLE_ROW_END);
                printNewLineOn(buffer);
                printCarriageReturnOn(buffer);
            }

            public void printFooterOn(StringBuffer buffer) {
                buffer.append(HTML_TABLE_END);
                printNewLineOn(buffer);
                printCarriageReturnOn(buffer);
                buffer.append(HTML_BODY_END);
                printNewLineOn(buffer);
                printCarriageReturnOn(buffer);
                buffer.append(HTML_HTML_END);
                printNewLineOn(buffer);
                printCarriageReturnOn(buffer);
            }

            public void printHeaderOn(StringBuffer buffer) {
                buffer.append(HTML_HTML_BEGIN);
                printNewLineOn(buffer);
                printCarriageReturnOn(buffer);
                buffer.append(HTML_BODY_BEGIN);
                printNewLineOn(buffer);
                printCarriageReturnOn(buffer);
                buffer.append(HTML_TABLE_BEGIN);
                printNewLineOn(buffer);
                printCarriageReturnOn(buffer);
            }

            public void printHeadingRowOn(StringBuffer buffer, List<Column> columns) {
                buffer.append(HTML_TABLE_ROW_SILVER_BEGIN);
                printNewLineOn(buffer);
                printCarriageReturnOn(buffer);
                for(Column column : columns){
                    String heading=column.getHeading();
                    buffer.append(HTML_TABLE_HEADING_BEGIN);
                    buffer.append(heading);
                    buffer.append(HTML_TABLE_HEADING_END);
                    printNewLineOn(buffer);
                    printCarriageReturnOn(buffer);
                }
                buffer.append(HTML_TABLE_ROW_END);
                printNewLineOn(buffer);
                printCarriageReturnOn(buffer);
            }

            private void printNewLineOn(StringBuffer buffer) {
                buffer.append('\n');
            }

            // Null or empty values become a non-breaking space so every cell has content; other
            // values are inserted as they are.
            private String toHtmlEncodedValue(String value) {
                if (value==null||value.length()==0){
                    value="&nbsp;";
                }
                return value;
            }

        };
    }

    private String getDefaultCsvFilename() {
        return FILENAME+'.'+CSV_EXTENSION;
    }

    private String getDefaultHtmlFilename() {
        return FILENAME+'.'+HTML_EXTENSION;
    }

    private IServiceProviderRegistry getRegistry() {
        return ServiceProviderRegistry.INSTANCE;
    }

    /**
     * Uses every Column in declaration order, which makes the service class name the primary sort
     * key, then Name, and so on.
     */
    void print() {
        Column[]columns=Column.values();
        print(columns);
    }

    /**
     * Writes the CSV file first, then the HTML file; each pass reads the registry and sorts again.
     */
    void print(Column... columns) {
        printAsCsv(columns);
        printAsHtml(columns);
    }

    /**
     * Builds the whole report in memory and then writes it in one call. An empty column list still
     * writes a file, only an empty one.
     */
    void print(IFormatter iformatter, String filename, Column... columns) {
        List<Column> columnList=Arrays.asList(columns);
        StringBuffer buffer=new StringBuffer(BUFFER_SIZE);
        printOn(buffer,iformatter,columnList);
        String data=buffer.toString();
        write(data,filename);
    }

    void printAsCsv(Column... columns) {
        String filename=getDefaultCsvFilename();
        printAsCsv(filename,columns);
    }

    void printAsCsv(String filename,Column... columns) {
        IFormatter formatter=createCsvFormatter();
        print(formatter,filename,columns);
    }

    void printAsHtml(Column... columns) {
        String filename=getDefaultHtmlFilename();
        printAsHtml(filename,columns);
    }

    void printAsHtml(String filename,Column... columns) {
        IFormatter formatter=createHtmlFormatter();
        print(formatter,filename,columns);
    }

    private void printBodyOn(StringBuffer buffer, IFormatter formatter, List<Column> columns) {
        IServiceProviderRegistry serviceProviderRegistry=getRegistry();
        List<IServiceProviderElementDescriptor> serviceProviderElementDescriptors=serviceProviderRegistry.getServiceProviderElementDescriptors();
        printBodyOn(buffer,formatter,serviceProviderElementDescriptors,columns);
    }

    /**
     * Data rows are printed in sorted order, one for each configuration property.
     */
    private void printBodyOn(StringBuffer buffer, IFormatter formatter, List<IServiceProviderElementDescriptor> serviceProviderElementDescriptors, List<Column> columns) {
        List<IConfigurationPropertyElementDescriptor> configurationPropertyElementDescriptors=collectSortedConfigurationPropertyElementDescriptors(serviceProviderElementDescriptors,columns);
        for(IConfigurationPropertyElementDescriptor cped : configurationPropertyElementDescriptors){
            formatter.printDataRowOn(buffer,cped,columns);
        }
    }

    /**
     * With no columns nothing is appended, not even the header, so no formatter output is started
     * at all.
     */
    private void printOn(StringBuffer buffer, IFormatter formatter, List<Column> columns) {
        boolean isEmpty=columns.isEmpty();
        if(isEmpty)
            return;
        formatter.printHeaderOn(buffer);
        formatter.printHeadingRowOn(buffer,columns);
        printBodyOn(buffer,formatter,columns);
        formatter.printFooterOn(buffer);
    }

    private void write(String data, String filename) {
        OutputStream outputStream=null;
        // The path is OUTPUT_FOLDER followed by the file name, for example "/" plus
        // "service-properties.html".
        StringBuilder builder=new StringBuilder(OUTPUT_FOLDER);
        builder.append(filename);
        String pathAndFilename=builder.toString();
        try{
            try{
                outputStream=new FileOutputStream(pathAndFilename);
                // String.getBytes() encodes the report with the platform default charset.
                byte[] bytes=data.getBytes();
                outputStream.write(bytes);
            }
            finally{
                // The inner finally closes the stream even when writing fails; an IOException from
                // opening, writing or closing reaches the outer catch.
                if(outputStream!=null)
                    outputStream.close();
            }
        }
        catch(IOException exception){
            // Failures are only printed to standard error, so callers of print get no exception.
            exception.printStackTrace();
        }
    }

}//ServicePropertiesPrinter
