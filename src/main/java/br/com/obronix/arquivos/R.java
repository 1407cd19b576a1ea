package br.com.obronix.arquivos;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f050021;
        public static int white = 0x7f05005a;
        private color() {}
    }
    public static final class drawable {
        public static int ic_launcher_background = 0x7f07005e;
        public static int ic_launcher_foreground = 0x7f07005f;
        private drawable() {}
    }
    public static final class id {
        public static int chatSpinner = 0x7f080065;
        public static int chooseFolderButton = 0x7f080068;
        public static int clearAllButton = 0x7f08006a;
        public static int continueButton = 0x7f080071;
        public static int countEdit = 0x7f080074;
        public static int defaultFolderButton = 0x7f08007b;
        public static int deleteButton = 0x7f08007d;
        public static int deleteForeverButton = 0x7f08007e;
        public static int deleteSelectedButton = 0x7f08007f;
        public static int emptyText = 0x7f080097;
        public static int emptyTrashButton = 0x7f080098;
        public static int enableAccessButton = 0x7f080099;
        public static int folderText = 0x7f08009e;
        public static int grantButton = 0x7f0800a3;
        public static int importButton = 0x7f0800b5;
        public static int instructionText = 0x7f0800b8;
        public static int messageList = 0x7f0800c8;
        public static int messagesButton = 0x7f0800c9;
        public static int noSizeLimitCheck = 0x7f0800d0;
        public static int openExternalButton = 0x7f0800db;
        public static int previewContainer = 0x7f0800e6;
        public static int previewMeta = 0x7f0800e7;
        public static int previewTitle = 0x7f0800e8;
        public static int restoreButton = 0x7f0800ef;
        public static int rowCheck = 0x7f0800f4;
        public static int rowMeta = 0x7f0800f5;
        public static int rowSnippet = 0x7f0800f6;
        public static int rowTitle = 0x7f0800f7;
        public static int saveButton = 0x7f0800f8;
        public static int selectAllButton = 0x7f080108;
        public static int settingsButton = 0x7f08010a;
        public static int sizeEdit = 0x7f080112;
        public static int statsText = 0x7f080126;
        public static int statusText = 0x7f080127;
        public static int storagePermissionButton = 0x7f080129;
        public static int storageProgress = 0x7f08012a;
        public static int storageText = 0x7f08012b;
        public static int storeAudioCheck = 0x7f08012c;
        public static int storeDocumentsCheck = 0x7f08012d;
        public static int storeImagesCheck = 0x7f08012e;
        public static int storeStatusCheck = 0x7f08012f;
        public static int storeTextCheck = 0x7f080130;
        public static int storeVideosCheck = 0x7f080131;
        public static int trashButton = 0x7f080150;
        public static int trashList = 0x7f080151;
        public static int typeSpinner = 0x7f080153;
        public static int unitSpinner = 0x7f080156;
        private id() {}
    }
    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int activity_message_list = 0x7f0b001d;
        public static int activity_preview = 0x7f0b001e;
        public static int activity_settings = 0x7f0b001f;
        public static int activity_trash = 0x7f0b0020;
        public static int item_message = 0x7f0b0024;
        public static int permission_layout = 0x7f0b002b;
        private layout() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;
        private mipmap() {}
    }
    public static final class string {
        public static int app_name = 0x7f0d001c;
        private string() {}
    }
    public static final class style {
        public static int AppTheme = 0x7f0e0005;
        private style() {}
    }
    public static final class xml {
        public static int backup_rules = 0x7f100000;
        public static int data_extraction_rules = 0x7f100001;
        public static int file_paths = 0x7f100002;
        private xml() {}
    }
}
