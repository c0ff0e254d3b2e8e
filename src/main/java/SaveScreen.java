/*
 * Runs several in-game menu screens and stores game progress in a MIDP record store, one record
 * per save slot. The screens are a four-track energy-spending screen, a menu that cycles the
 * preview player's kind, a formation picker, a settings grid and a four-slot save/load screen.
 * Input reaches dispatchKey or a handle...Input method, which moves cursors kept in the shared
 * static menuState array and switches GameCanvas state; the drawing methods read the same cursors
 * and queue rectangles and text through Renderer. Inventory lives in the static byte tables
 * saveSlots and saveRows, whose rows keep an item id in column 0, a quantity in column 2 and a
 * star level in column 10. Item stats come from items, which loadItemData must fill before
 * applyBonuses or the item drawing code index it, and saveRecord and loadRecord must write and
 * read the same fixed field sequence.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveScreen {
 /**
  * Owner of shared state: its player receives the item bonuses and is saved, and its railLocked
  * flags, level and gameMain are saved, loaded or reset here.
  */
 GameStage game;
 /**
  * A separate Player built in the constructor and used in the shown code only for the on-screen
  * preview in setCursor and handleMenuInput; the player that gets saved and receives bonuses is
  * game.player.
  */
 Player player;
 /**
  * Item stats, one row of 30 shorts per item id, filled by loadItemData; applyBonuses reads
  * columns 3, 4 and 6 and drawItemStat reads column 8.
  */
 static short[][] items;
   static String[]itemDescs;
     /**
      * Item names decoded from UTF-8 in loadItemData and indexed by item id in drawNotice.
      */
     static String[]itemNames;
      static short[]spareShorts;
    
 /**
  * Saved and restored as a four-byte int at the end of every full record.
  */
 static int totalProgress=50;
    static final public byte MAX_SLOTS = 30;
    static final public byte KIND_NONE = 0;
    static final public byte KIND_WEAPON = 1;
    static final public byte KIND_ARMOR = 2;
    static final public byte KIND_ACCESSORY = 3;
    static final public byte KIND_POTION = 4;
    static final public byte KIND_MATERIAL = 5;
    static final public byte KIND_RELIC = 6;
    static final public byte KIND_SCROLL = 7;
    static final public byte KIND_GEM = 8;
    static final public byte KIND_PET = 11;
    static final public byte KIND_CHARM = 12;
    static final public byte KIND_RING = 13;
    static final public byte KIND_BADGE = 14;
    static final public byte KIND_TOKEN = 15;
    static final public byte KIND_KEY = 16;
    static final public byte KIND_BOOK = 17;
    static final public byte KIND_FOOD = 18;
    static final public byte KIND_ORB = 19;
    static final public byte KIND_CRYSTAL = 20;
    static final public byte KIND_SEED = 21;
    static final public byte KIND_COIN = 22;
    static final public byte KIND_BOX = 23;
    static final public byte KIND_CARD = 24;
    static final public byte KIND_FRAGMENT = 25;
    static final public byte KIND_SHARD = 26;
    static final public byte KIND_MISC = 27;
    static final public byte KIND_LAST = 28;
        /**
         * loadItemData appends ":" plus the exception text here when reading fails.
         */
        String errorLog="kbz";
        public static final int MAX_LEVEL=10;
     /**
      * Cursor values shared by all screens, one index per use: 0 the progress track, 1 the kind
      * cursor, 2 the chosen saveRows row, 3 the chosen saveSlots row, 6 the save slot, 8 the
      * settings box and 12 the formation. The exits from the progress, kind and formation screens
      * reset all fourteen entries to 0.
      */
     static int[]menuState={
         0,0,0,0,0,0,0,0,0,0,
         0,0,0,0
    };
      
      
          static final byte SLOT_HEAD = 0;
     static final byte SLOT_BODY = 1;
     static final byte SLOT_LEGS = 2;
     static final byte SLOT_FEET = 3;
     static final byte SLOT_HAND = 4;
     static final byte SLOT_OFFHAND = 5;
     static final byte SLOT_NECK = 6;
     static final byte SLOT_RING = 7;
     static final byte SLOT_BELT = 8;
     static final byte SLOT_CAPE = 9;
     static final byte SLOT_WEAPON = 10;
     static final byte SLOT_SPECIAL = 11;
     static final byte SLOT_EXTRA = 12;
       /**
        * Chooses which drawing method dispatchKeyPress calls and which input handler dispatchKey
        * calls.
        */
       static int currentScene;
      
    static public final int SCENE_TITLE = 0;
    //场景，游戏
    static public final int SCENE_GAME = 1;
    
    static public final int   SCENE_SHOP = 2;
    static public final int   SCENE_SAVE = 3;
    static public final int   SCENE_MENU = 4;
    static public final int   SCENE_FORMATION = 5;
    static public final int    SCENE_SETTINGS = 6;
    static public final int    SCENE_OTHER = 7;
     byte menuCursor=0;
      /**
       * Shared pool that handleKeyInput spends in steps of 5; it is written to and read from each
       * save as a short.
       */
      static short energy = 20;
      static final byte MAX_TIER = 5;
   
   /**
    * Progress of each of the four tracks toward its current tier's threshold; menuState[0] selects
    * the track.
    */
   short[]progress = { 0,0,0,0};
    /**
     * Points needed per tier, shared by all tracks and indexed by each track's tierIndex. The
     * trailing 0 marks the last tier: handleKeyInput refuses to spend on it, so tierIndex never
     * passes 3.
     */
    short[]thresholds = { 5, 10, 15, 0 };             
    short[]tierIndex = new short[] {   0, 0,0,0  }; 
boolean dirty;  
   
    public static final byte DIR_NONE = 0;
     public static final byte DIR_UP = 3;
     public static final byte DIR_DOWN = 4;
     public static final byte DIR_LEFT = 5;
     public static final byte DIR_RIGHT = 6;
     public static final byte TAB_COUNT = 10;
      public static final byte TAB_LAST = 11;
     public static final byte MODE_A = 0;
        public static final byte MODE_B = 1;
          public static final byte MODE_C = 2;
             public static final byte LIMIT_50 = 50;   
             
          public static final byte PAGE_0 = 0;
     public static final byte PAGE_1 = 1;
     public static final byte PAGE_2 = 2;
     public static final byte PAGE_3 = 3;     
   int[] colorPalette = {0xFFFFFF, 0x6366F4, 0xFC00FF, 0xFFFC00};
   /**
    * Main inventory of 40 rows of 30 bytes. Rows are kept packed from index 0: countFilled stops
    * at the first row with a quantity below 1, and removeRow shifts later rows up when a row
    * empties.
    */
   static byte[][] saveSlots= new byte[40][30];
     static final int SLOT_COUNT_A = 4;
       static final int SLOT_COUNT_B = 4;
       static int levelCap=MAX_LEVEL;
 boolean hasSaveData;
 /**
  * Stays 0 until setCursor has placed the preview player once; any nonzero value stops setCursor
  * from resetting the player's position and state on later calls.
  */
 int actionDone;
        /**
         * Three more inventory rows in the same column layout; applyBonuses reads them, and
         * recordVisit moves the row chosen by menuState[2] into saveSlots.
         */
        static byte[][] saveRows=new  byte[3][30];
        static byte[]rowBadges= { 12, 13, 11 };
        static byte[]sfxIds= { 0, 1 };
     /**
      * Receives the nine-int arrays built by addEntry.
      */
     static Vector entries=new Vector();
    /**
     * Header of each of the four save slots: year modulo 100, month, day, hour, minute, second and
     * level. A month of 0 means the slot was never saved.
     */
    static  byte[][] dateRecords= new byte[4][7];
     Calendar calendar;
     /**
      * Opened by openStore at the start of saveRecord and loadRecord, and closed by them before a
      * normal return.
      */
     RecordStore store ;
     public static final int TAB_0 = 0;
    public static final int TAB_1 = 1;
    public static final int TAB_2 = 2;
    public static final int TAB_3 = 3;
    public static final int TAB_4 = 4;
    public static final int TAB_5 = 5;
    public static final int TAB_6 = 6;
    public static final int TAB_7 = 7;
    public static final int TAB_8 = 8;
    public static final int TAB_9 = 9;
    public static final int TAB_10 = 10;
    byte[]menuMap={0,1,2,7,8};
     Vector logEntries=new Vector();
    /**
     * Builds the preview player against the same game and starts it at kind 100; handleMenuInput
     * later replaces kind with an entry from menuMap.
     */
    public SaveScreen(GameStage game) {
         
       this.game=game;
         this.player = new Player(this.game);
        player. kind = 100;
    }

   
    /**
     * Reads /item.dat as big-endian shorts: an item count, then for each item four stat shorts
     * into columns 3 to 6, one short into column 0, a length-prefixed UTF-8 name, one short into
     * column 8, and columns 11 to 28. The file must follow this exact order. Columns 1, 2, 7, 9,
     * 10 and 29 stay 0. If an exception occurs part way through, the later rows stay zero, the
     * message goes to errorLog and the stream is closed.
     */
    public void loadItemData() {
      DataInputStream ds =new DataInputStream(this.getClass().getResourceAsStream("/item.dat"));
        byte[]bs=null;
        try{
    short len=ds.readShort();
        System.out.println("len:"+len);
        items=new short[len][30];
        itemNames=new String[len];
        itemDescs=new String[len];
        for(int i=0;i<len;i++){
          items[i] [3]= ds.readShort();   
          items[i] [4]= ds.readShort();  
          items[i] [5]= ds.readShort();  
          items[i] [6]= ds.readShort();    
          items[i][0]= ds.readShort();  
           // This is a length in bytes, not characters, because the bytes are decoded as UTF-8 on
           // the next lines.
           int n2=ds.readShort();
    bs=new byte[n2];
    ds.readFully(bs);
    itemNames[i]=new String(bs,"UTF-8");
           items[i] [8]= ds.readShort();  
           // columns 11..28 follow in order
           for(int col=11;col<=28;col++){
               items[i] [col]= ds.readShort();
           }
            }
        ds.close();
    }catch(Exception ecw){
       errorLog+=":"+ecw.toString();
       ecw.printStackTrace();
       try{ds.close();}catch(Exception e){}
    }
    }
  public void onTouch3(int n, int n2, int n3) {

    }
    /**
     * Moves the canvas to state 23 and records the scene that the two dispatch methods switch on.
     */
    public static void setScene(int scene) {
        GameCanvas.setState((byte) 23);
        currentScene = scene;
    }

    /**
     * Draws the screen for currentScene at the map scroll offset: the main menu for SCENE_GAME and
     * the formation menu for SCENE_OTHER. Other scenes draw nothing here.
     */
    public void dispatchKeyPress() {
        switch(currentScene){
            case SCENE_GAME:this.drawMainMenu(MapRenderer.scrollX, MapRenderer.scrollY);
                break;
            case SCENE_OTHER:this.drawFormationMenu(MapRenderer.scrollX, MapRenderer.scrollY);
                break;
        }
 
    }

    /**
     * Routes a key to the handler that matches the scene drawn by dispatchKeyPress; other scenes
     * ignore the key.
     */
    public void dispatchKey(int key) {
        switch (currentScene) {
               case SCENE_GAME:
                    this.handleMenuInput(key);
                    break;
                case SCENE_OTHER:
                    this.handleFormationInput(key);
                    break;
               default:
          break;
        }
    }
    public void onDrag(int n, int n2, int n3) {

    }

    public void onSizeChanged(int n, int n2) {

    }

    public void onPointerRelease(int n, int n2) {

    }

    
    /**
     * Key handler for the progress screen. Confirm spends 5 energy to add 5 to the selected track.
     * When the track reaches its tier's threshold, its progress returns to 0, the track moves to
     * the next tier and the canvas switches to state 62. Traced from tier 0: one press reaches 5,
     * two more reach 10, three more reach 15, and tier 3 then has threshold 0, so further presses
     * are refused. A full track costs 30 energy. With energy below 5 nothing happens.
     */
    public void handleKeyInput(int key) {
        switch (key) {
         case -6:  
         case -5:  
         case 53:
                 // The four cases are identical except for the track index.
                 switch (menuState[0]) {
                     case 0: 
                         // The threshold is checked before spending, which keeps tierIndex at 3 or
                         // below, inside the four-entry thresholds array.
                         if ((energy < 5) || (this.thresholds[(this.tierIndex[0])] == 0)) {
                                 break;
                                }
                         energy =(short)(energy- 5);
                       this.progress[0] =(short)( this.progress[0] + 5);
                              if (this.progress[0] >= this.thresholds[(this.tierIndex[0])]) {
                               this.progress[0] = 0;
                             this.tierIndex[0] =(short)( this.tierIndex[0] + 1);
                              GameCanvas.setState((byte) 62);
                              }
                     break;
                     case 1: if ((energy < 5) || (this.thresholds[(this.tierIndex[1])] == 0)) {
                            break;
                          }
                         energy =(short)(energy- 5);
                       this.progress[1] =(short)( this.progress[1] + 5);
                      if (this.progress[1] >= this.thresholds[(this.tierIndex[1])]) {
                               this.progress[1] = 0;
                              this.tierIndex[1] =(short)( this.tierIndex[1] + 1);
                               GameCanvas.setState((byte) 62);
                             }
                      break;
                     case 2: if ((energy < 5) || (this.thresholds[(this.tierIndex[2])] == 0)) {
                               break;
                              }
                       energy=(short)( energy- 5);
                       this.progress[2] = (short)(this.progress[2] + 5);
                         if (this.progress[2] >= this.thresholds[(this.tierIndex[2])]) {
                                  this.progress[2] = 0;
                            this.tierIndex[2] =(short)( this.tierIndex[2] + 1);
                             GameCanvas.setState((byte) 62);
                         }
                      break;
                     case 3: if ((energy < 5) || (this.thresholds[(this.tierIndex[3])] == 0)) {
                                 break;
                          }
                        energy =(short)(energy - 5);
                       this.progress[3] =(short)( this.progress[3] + 5);
                            if (this.progress[3] >= this.thresholds[(this.tierIndex[3])]) {
                               this.progress[3] = 0;
                           this.tierIndex[3] =(short)( this.tierIndex[3] + 1);
                              GameCanvas.setState((byte) 62);
                            }         
             break; 
                    default: 
				
                     break;          
                  }   
                 
                 break;
               
             case 56:
             case -2:
                 // Moving down wraps 3 back to 0, and moving up wraps 0 to 3.
                 menuState[0]=(menuState[0]+1)>3?0:menuState[0]+1;
                 break;
             case 50:
             case -1:
                  
                 menuState[0]=(menuState[0]-1)<0?3:menuState[0]-1;
                 break;
           case -7:      
                 GameCanvas.setState((byte) 7);
           // Clears every cursor, so each screen reopens at its first entry.
           for(int i=0;i<menuState.length;i++)   menuState[i]=0;
                 break;
           default:
            break;
        }

    }
    /**
     * Sums item bonuses from saveRows after setLevel has run. The type is id/10: 0 adds column 3
     * to countO, 1 adds column 4 to armor, and 2 adds column 6 to countM. Rows with quantity
     * (column 2) of 0 or less are skipped.
     */
    public  void applyBonuses() {
       // setLevel runs before the loop, so the bonuses below are added on top of the values it
       // leaves.
       game.player.setLevel( game.player.powerLevel);
       for(int i=0;i<saveRows.length;i++){
           byte paramB=saveRows[i][0];
           // Item ids group by tens: for example, id 14 is type 1 and adds armor. The stat itself
           // is still read from items[id].
           int type=paramB/10;
            byte star=saveRows[i][10];
      if(saveRows[i][2]<=0)continue;
            switch (type){
                case 0:
                    // The cases fall through. With a base of 10 in column 3, star 3 adds 10+5+5,
                    // star 2 adds 5+5, star 1 adds 5 and star 0 adds nothing; the line after the
                    // switch then adds the base, for totals of 30, 20, 15 and 10. With an odd base
                    // such as 7 the halves round down, so star 3 gives 7+3+3+7 = 20.
                    switch (star) {
                                       case 3:      
                                         this. game.player.countO+= items [paramB][3];
                                       case 2:   
                                        this. game.player.countO+= items [paramB][3]/2; 
                                       case 1:                                       
                                       this.  game.player.countO+= items [paramB][3]/2;
                                       break;
                                       case 0:
                                         break;
                                         default:
                                          // This continue moves on to the next row of the for
                                          // loop, so any star value outside 0 to 3 adds nothing
                                          // for that row.
                                          continue;   
                                   }            
             this. game.player.countO+= items [paramB][3]; 
             break;
       // Uses the same fall-through scheme as type 0, applied to column 4 and armor.
       case 1: switch (star){
                     case 3:      
                       this.  game.player.armor+= items [paramB][4];   
                     case 2: 
                       this.  game.player.armor+= items [paramB][4]/2;  
                     case 1:   
                       this.  game.player.armor+= items [paramB][4]/2;
                       break;
                     case 0:  
                    
                          break;   
                      default:
                        continue;     
                  }    
                        
                       
                        this.  game.player.armor+= items [paramB][4]; 
               break; 
             case 2:  
                 // Uses the same scheme again, applied to column 6 and countM.
                 switch (star) {
                             case 3:      
                                this.game.player.countM+= items [paramB][6];
                             case 2:     
                                this.game.player.countM+= items [paramB][6]/2;
                             case 1:  
                                this.game.player.countM+= items [paramB][6]/2;
                                 break; 
                             case 0:  
                                     break;
                            default:
                              continue;              
            }
               
                          this.  game.player.countM+= items [paramB][6]; 
                        break;
             default:break;
           }  
          
            
       }
    }
    /**
     * Linear search on column 0; returns the index of the first matching row, or -1 when no row
     * matches or the table is empty.
     */
    public static int  indexOfId( int id,byte[][]ar) {
        if(ar.length<=0)return-1;
        for(int i=0;i<ar.length;i++){
            if(ar[i][0]==id)return i;
        }
     return -1;
    }
  /**
   * Counts leading rows with a quantity of at least 1 and stops at the first gap: quantities
   * {3,1,0,5} give 2. The count is only correct while rows stay packed.
   */
  public static   byte  countFilled(byte[][]ar){
      byte cou=0;
    for(int i=0;i<ar.length;i++){
            if(ar[i][2]<1)break;    
            cou++;
        }  
    return cou;
    }    
  /**
   * Takes one unit from row ind. A stack above 1 just drops by one; otherwise the row is removed
   * and the rows after it move up one place so the table stays packed.
   */
  public     static void removeRow(  int ind,byte[][]ar) {
       byte used=  countFilled(ar);//计算使用了多少格子
       if(used<1)return;
        if(ar[ind][2]>1){//如果物品数量大于一则减去一个
            ar[ind][2]--;
        }else{//清除一个格子
       // When saveSlots holds an id 32 row at an index below menuState[3], the saveSlots cursor
       // moves back by one.
       if(indexOfId(32,saveSlots)<menuState[3]&&indexOfId(32,saveSlots)!=-1)
              menuState[3]--;
           
            // A full table has no empty row after its last one to copy from, so the rows after ind
            // move up and the last row's quantity is cleared directly.
            if( used==ar.length){//格子填满了的情况
                
                for(int i=ind;i<used-1;i++){           
                   for(int j=0;j<30;j++){
                        ar[i][j]= ar[i+1][j];
                    }        
                }
             ar[used-1][2]=0;
          }else{              
               //自动把后面的格子往前移动                          
              try{
                   // With free space, ar[used] is an empty row, so copying it into ar[used-1]
                   // clears the vacated last row. For example, with used 3 and ind 0, rows 1 and 2
                   // move to 0 and 1, and empty row 3 lands in row 2.
                   for(int i=ind;i<used;i++){
                         for(int j=0;j<30;j++){
            	  ar[i][j]= ar[i+1][j];
              }  
                 }  
               }catch(Exception e){               
              System.out.println("i:");
                }
            }
            
           
        }
    }
/**
 * Cuts w into pieces of cou characters, with a shorter last piece: "abcdefg" with 3 gives "abc",
 * "def" and "g". An empty string gives an empty array. cou must be at least 1 for w to shrink on
 * each pass.
 */
public static String[]splitText(String w,int cou){
    Object m;
    Vector vec=new Vector();
   while (!w.equals("")){
     if(w.length()>cou){
          vec.addElement(w.substring(0, cou)); 
          w= w.substring( cou) ;      
       }else{
            vec.addElement(w);
            w= "";
       }
   } 
    int i2=vec.size();

    m=new String[i2]; 
    for(int i=0;i<vec.size();i++)((String[])m)[i]=(String)vec.elementAt(i);
   return (String[])m;
   }


    /**
     * Fits text into 176 pixels minus a margin of n3 on each side, measured by the width of one
     * CJK character. With n3 10 and a 12-pixel character, each line holds (176-20)/12 = 13
     * characters. Lines step down by the font height plus 3.
     */
    public void drawWrappedText(int n, int n2, String string, int n3) {
        int n4 = GameCanvas.font.charWidth('\u5b57');
        int n5 = GameCanvas.font.getHeight();
        String[] arrstring = splitText(string, (176 - n3 * 2) / n4);
        for (int i = 0; i < arrstring.length; ++i) {
            // Each line is queued twice, and the second copy sits one pixel right and down in a
            // different colour.
            Renderer.enqueueText((byte)4, arrstring[i], n + n3, n2 + (n5 + 3) * i, 20, 0, 30);
            Renderer.enqueueText((byte)4, arrstring[i], n + n3 + 1, n2 + (n5 + 3) * i + 1, 20, 16777215, 30);
        }
    }

      /**
       * Shows the saveSlots row picked by menuState[3]: its stat block at (n+30, n2+60) and its
       * description wrapped 125 pixels lower with a 10-pixel margin. Both are looked up by the
       * item id in column 0.
       */
      public void drawCredits(int n, int n2, int n3) {
           this.drawItemStat( n + 30,  n2 + 60,  saveSlots [ menuState[3] ][0 ],  saveSlots [ menuState[3] ][1 ]) ;
           this.  drawWrappedText(n, n2 + 125, itemDescs[saveSlots[menuState[3]][0 ]],10);
      }

  
    
    public void drawItemStat( int n,  int n2,  int n3,  int n4) {
        short n5=items[n3][8];
    }

    public void drawItemIcon(int n, int n2, int n3, int n4) {
    int n5 = items[n3][0] / 10;

    }

    /**
     * Queues a box n3 wide and n4 high. A selected button (bl) gets three nested rectangles inset
     * by 0, 1 and 2 pixels on layer 11; an unselected one gets two rectangles on layer 20. When
     * bl2 is set, the label is centred at n + n3/2 with anchor 17 in colour n5 on layer 12.
     */
    public void drawButton(int n, int n2, int n3, int n4, String string, boolean bl, int n5, boolean bl2) {
        if (bl) {
            Renderer.enqueueRectFlag((byte)1, n, n2, n3, n4, true, 20, 16765566, 11);
            Renderer.enqueueRectFlag((byte)1, n + 1, n2 + 1, n3 - 3, n4 - 3, false, 20, 9193728, 11);
            Renderer.enqueueRectFlag((byte)1, n + 2, n2 + 2, n3 - 4, n4 - 4, true, 20, 16765566, 11);
        } else {
            Renderer.enqueueRectFlag((byte)1, n, n2, n3, n4, true, 20, 9193728, 20);
           Renderer.enqueueRectFlag((byte)1, n + 1, n2 + 1, n3 - 2, n4 - 2, true, 20, 9193728, 20);
        }
        if (bl2) {
        Renderer.enqueueText((byte) 4, string, n + n3/ 2, n2 + 2, 17, n5, 12);
          
        }
    }

   
    public void onPanelOpen(int n, int n2, int n3) {

    }

  /**
   * Breaks text into lines of at most 8 characters, placed 20 pixels apart in colour n3 on layer
   * 20.
   */
  public static void drawMultilineText(int n, int n2, String string, int n3) {
        String[] arrstring = splitText(string, 8);
        for (int i = 0; i < arrstring.length; ++i) {
            Renderer.enqueueText((byte)4, arrstring[i], n, n2 + i * 20, 20, n3, 20);
        }
     
    }




   /**
    * Lays the four boxes out in a 2 by 2 grid, with columns 86 pixels apart and rows 27 pixels
    * apart. For example, box 3 sits at (n+96, n2+52).
    */
   public void drawSettingsMenu(int n, int n2) {
        for ( int i = 0; i < 4; ++i) {
            drawSelectBox(  n + 10 + (i % 2) * 86,   n2 + 25 + (i / 2) * 27,i , menuState[8] == i , sfxIds[0  ] ==i, sfxIds[   1    ] ==i);
        }
        Renderer.enqueueText((byte) 4, "按7/9键设置", n + 88,   n2 + 175, 17, 16771679, 11); 
  // The highlighted box number is also the preview mode, but setCursor only applies a new mode
  // while actionDone is still 0.
  setCursor( n + 30, n2+155,menuState[8] );
  }
  /**
   * Places the preview player at (n, n2) and sets the state for modes 0 to 3 only on the first
   * call, gated by actionDone. The state machine update and render run on every call, so calling
   * this each frame keeps the player animating without resetting it.
   */
  public void setCursor(int n, int n2,int mode) {
    
    switch(mode){
        // Mode 0 also sets direction 4 and kind 0 and clears the move steps and frame; modes 2 and
        // 3 leave kind unchanged.
        case 0: if(actionDone==0){
            player. posX = n;
        player. posY = n2;
        player. previousState = 21;
        player. state = 21;
       player. setDirection((byte) 4);  
        player. kind = 0;
       player. moveStepX = 0;
        player. moveStepY = 0;
       player. animFrame = 0;
       actionDone++;
      }     break;
        case 1:
        if(actionDone==0){
         player. posX = n;
        player. posY = n2;
                player. previousState = 13;
                                 player. state = 13;
        player. animFrame = 0;
        player. kind = 0;
         actionDone++;
        }
        break;
        case 2:
        if(actionDone==0){
         player. posX = n;
        player. posY = n2;
                player. previousState = 11;
                                 player. state = 11;
        player. animFrame = 0;
        actionDone++;
        }
        break;
        case 3:      
        if(actionDone==0){
         player. posX = n;
        player. posY = n2;
                player. previousState = 20;
                                 player. state = 20;
        player. animFrame = 0;
           actionDone++;   
        } 
        break;
        default:break;
      }
 player. updateStateMachine(); 
                player. render();
    
    }

  /**
   * Packs its arguments into a nine-int array, storing bl2 in slot 3 as -1 for true and 1 for
   * false, and appends the array to the static entries list.
   */
  public static void addEntry(int n, int n2, int n3, boolean bl2, int n4, int n5, int n6, int n7, int n8, Vector vector) {
        int[] arrn = new int[9];
        arrn[0] = n;
        arrn[1] = n2;
        arrn[2] = n3;
        arrn[3] = bl2 ? -1 : 1;
        arrn[4] = n4;
        arrn[5] = n5;
        arrn[6] = n6;
        arrn[7] = n7;
        arrn[8] = n8;
        entries.addElement(arrn);
    }

    /**
     * Draws a fixed 75 by 22 box: three nested rectangles when selected and two otherwise, all on
     * layer 11.
     */
    public void drawSelectBox(int n, int n2, int n3, boolean bl, boolean bl2, boolean bl3) {
        int n4 = 75;
        int n5 = 22;
        if (bl) {
             Renderer.enqueueRectFlag((byte)1, n, n2, n4, n5, true, 20, 11459838, 11);
             Renderer.enqueueRectFlag((byte)1, n + 1, n2 + 1, n4 - 3, n5 - 3, false, 20, 23502794, 11);
             Renderer.enqueueRectFlag((byte)1, n + 2, n2 + 2, n4 - 4, n5 - 4, true, 20, 11459838, 11);
        } else {
             Renderer.enqueueRectFlag((byte)1, n, n2, n4, n5, true, 20, 2714797, 11);
             Renderer.enqueueRectFlag((byte)1, n + 1, n2 + 1, n4 - 2, n5 - 2, true, 20, 18493298, 11);
        }
    }
    
   
    /**
     * Moves the saveRows row chosen by menuState[2] into saveSlots as one unit. The source
     * quantity is zeroed first; then an existing matching stack grows by one, or a new row with
     * quantity 1 is written at the first free index.
     */
    public void recordVisit() {
        int len;
        boolean exists;
         saveRows[menuState[2]][2]=0;
       
    len=countFilled(saveSlots);
   
    exists=false;
    for (int i = 0; i < len ;i++) {
        // A match needs both the id in column 0 and the value in column 1 to be equal, and an id
        // of 0 never matches.
        if (saveSlots[i][0] > 0&& saveSlots[i][0] == saveRows[menuState[2]][0] && saveSlots[i][1] == saveRows[menuState[2]][1]) {
            exists = true;
            saveSlots[i][2]++;
            break;
        }
    }
    
        // When saveSlots is full and holds no match, nothing is added, although the saveRows
        // quantity is already 0.
        if (!exists&&len!=saveSlots.length) {
            saveSlots[len][0] = saveRows[menuState[2]][0];
            saveSlots[len][1] = saveRows[menuState[2]][1];
            saveSlots[len][2]=1;
        }
 
   
       }
    
    /**
     * Draws four slot buttons 40 pixels apart with the one at menuState[6] highlighted, beside a
     * panel showing that slot's saved date and level from dateRecords.
     */
    public void drawSaveMenu(int n, int n2, int n3) {
        String[] arrstring = new String[]{"存档1","存档2","存档3","存档4"};
        for (int i = 0; i < arrstring.length; ++i) {
         boolean n6=menuState[6] == i;
       this.drawButton( n + 12,  n2 + 30 + i * 40, 52, 25, arrstring[i], n6, 0, true);
        }
       
        String[]arrstring2=new String[]{
            "存档于",
           (dateRecords[menuState[6]][0] < 10?"0":"")+ dateRecords[menuState[6]][0] + "年" + dateRecords[menuState[6]][1] + "月",
           ( dateRecords[menuState[6]][2] + "日"  + dateRecords[menuState[6]][3] + "时"),
             dateRecords[menuState[6]][4]+"分",
             "等级:"+dateRecords[menuState[6]][6]
       };
        int n6=8;
        this.drawButton((n+70)+n6, n2 + 30, 82, 145, "", false, 0, true);
        // Blank records and fresh dateRecords rows are all zero, so a month of 0 shows the centred
        // "空" text instead of the date.
        if (dateRecords[menuState[6]][1]!=0) {
        for (int j=0;j<arrstring2.length;j++) {
         this.drawLabel( n + 80+n6,   n2 + 50 +20*j ,  arrstring2[j], n3+2);
         
        }
         return  ;
        }
       this.drawLabel(  n + 70+40+n6, n2 + 50,  "空", n3+2);
     
    }
    
    public void drawLabel(int n, int n2, String text, int n3) {
        // The "空" label passed by drawSaveMenu is drawn with anchor 17, and all other text with
        // anchor 20.
        Renderer.enqueueText((byte) 4, text , n, n2  + 1,text=="空"?17:20 , 0, n3+1);
    }
  
    /**
     * The same screen both loads and saves: in canvas state 31, confirm loads the selected slot;
     * in any other state it saves into it. Up and down keys wrap the slot through 0 to 3.
     */
    public void handleSaveInput(int n) {
        switch (n) {
            case -7:
                GameCanvas.setState(GameCanvas.lastState);
                break;
            case -6:
            case -5:
            case 53:
                if(GameCanvas. currentState==31){
                    
                     loadRecord(menuState[6] , true);
                     // Loading an empty slot leaves game state untouched in loadRecord, so the
                     // game is reset here before switching to state 1.
                     if (dateRecords[ menuState[6] ][1] == 0) {
                             game.gameMain.resetGame();
                     }
                    GameCanvas.setState((byte)1);
                    
                }else{
                     saveRecord(menuState[6]);
                }
                
       break;          
            case 56:
            case -2: 
                if(menuState[6]<3)
                   menuState[6]++;
                else
                   menuState[6]=0;
                break;
            case 50:
            case -1: 
                if(menuState[6]>0)
                   menuState[6]--;
                 else
                
                   menuState[6]=3;
            default:
         
            break;
        }
    }
    /**
     * Opens the record store named "kbz", creating it if it does not exist. If that fails, the
     * error is printed and store keeps its previous value.
     */
    private void openStore() {
        try {
            store = RecordStore.openRecordStore("kbz", true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one slot as record id n+1, since record store ids start at 1. The field order here
     * must match loadRecord exactly: 7 date bytes, railLocked, powerLevel, kind, every
     * saveSlots row, every saveRows row, level, exp, hp, mana, energy, four progress
     * bytes, four tierIndex bytes, totalProgress.
     */
    public void saveRecord(int n) {
        this.openStore();
        this.calendar = Calendar.getInstance();
        try {
            ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
     
            // These are the standard Calendar fields for year, month, day of month, hour of day,
            // minute and second. The month is zero-based, so adding 1 also makes every saved month
            // at least 1, which is how a saved slot differs from an empty one.
            dateRecords[n][0] = (byte)(this.calendar.get(1) % 100);
            dateRecords[n][1] = (byte)(this.calendar.get(2) + 1);
            dateRecords[n][2] = (byte)this.calendar.get(5);
            dateRecords[n][3] = (byte)this.calendar.get(11);
            dateRecords[n][4] = (byte)this.calendar.get(12);
            dateRecords[n][5] = (byte)this.calendar.get(13);
            // The level is also kept in the header, so the save menu can show it after reading
            // only 7 bytes.
            dateRecords[n][6] = (byte) game.player. powerLevel ;
             dataOutputStream.write(dateRecords[n]);
         dataOutputStream.write(game.railLocked );
           dataOutputStream.writeInt(  game.player.powerLevel);
            dataOutputStream.writeShort(game. player.kind) ;
            // Every row is written at full width, 40 by 30 and then 3 by 30 bytes, so the record
            // size does not depend on how many rows are filled.
            for(int i=0;i<saveSlots.length;i++)dataOutputStream.write(saveSlots[i]) ;
             for(int i=0;i<saveRows.length;i++)dataOutputStream.write(saveRows[i]) ;
   
       
            dataOutputStream.writeByte(  game.level) ;
          
            dataOutputStream.writeInt(game. player.exp) ;
            dataOutputStream.writeInt( game. player.hp) ;
            dataOutputStream.writeInt( game. player.mana) ;
         
            dataOutputStream.writeShort(energy );
          // Progress and tier values are written as single bytes; as changed by handleKeyInput
          // they stay within 0 to 15 and 0 to 3, so they fit.
          dataOutputStream.writeByte(  progress[0]);
            dataOutputStream.writeByte(  progress[1]);
              dataOutputStream.writeByte(  progress[2]);
                dataOutputStream.writeByte(  progress[3]);
                  dataOutputStream.writeByte(  tierIndex[0]);
            dataOutputStream.writeByte(  tierIndex[1]);
              dataOutputStream.writeByte(  tierIndex[2]);
                 dataOutputStream.writeByte(  tierIndex[3]);
            dataOutputStream.writeInt(  totalProgress);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();
            try {
                // setRecord throws when record n+1 does not exist yet. The fallback then appends
                // four blank records (a 7-byte date of month 0, read as never saved) and writes
                // this slot's bytes into record n+1.
                store.setRecord(n + 1, byteArray, 0, byteArray.length);
            }
            catch (Exception e) {
                store.addRecord(new byte[7], 0, 7);
                
         store.addRecord(new byte[7], 0, 7);
                  store.addRecord(new byte[7], 0, 7);
                   store.addRecord(new byte[7], 0, 7);
                store.setRecord(n + 1, byteArray, 0, byteArray.length);
            }
            store.closeRecordStore();
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns true when the store could be read and false on any failure. With bl false, only the
     * 7-byte header of slot n is read into dateRecords, which is all the save menu needs. With bl
     * true, the rest of the record is read back in the order saveRecord wrote it, unless the
     * header shows month 0. A store with no records resets the game and returns true.
     */
    public boolean loadRecord(int n, boolean bl) {
        this.openStore();
        try {
            // A new store has no records until the first save, so loading from it starts a fresh
            // game.
            if (store.getNumRecords() < 1) {
                game.gameMain.resetGame();
                System.out.println("getNumRecords()=" + store.getNumRecords());
                store.closeRecordStore();
                return true;
            }
        }
        catch (Exception e) {
            try {
                store.closeRecordStore();
            }
            catch (RecordStoreException recordStoreException) {
               
            }
            return false;
        }
        try {
            ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(store.getRecord(n + 1));
            DataInputStream dataInputStream=new DataInputStream(byteArrayInputStream);
           
            dataInputStream.read(dateRecords[n]);
            if (bl) {
                // The blank records added by saveRecord are only 7 bytes long, so this early
                // return stops the full body from being read from them.
                if (dateRecords[n][1] == 0) {
                    byteArrayInputStream.close();
                    dataInputStream.close();
                    store.closeRecordStore();
                    return true;
                }
                 // railLocked is filled to its current length, so it must be as long as when the
                 // slot was written.
                 dataInputStream.read(game. railLocked);
                game. player.powerLevel=dataInputStream.readInt();
                game. player.kind=(short)dataInputStream.readShort();
                for(int i=0;i<saveSlots.length;i++)dataInputStream.read(saveSlots[i]);
                for(int i=0;i<saveRows.length;i++)dataInputStream.read(saveRows[i]);
                game.  level=  dataInputStream.readByte();
                game. player.exp=dataInputStream.readInt();
                game. player.hp=dataInputStream.readInt();
                game. player.mana=dataInputStream.readInt();
      energy=(short) dataInputStream.readShort();
      progress[0] = dataInputStream.readByte();
        progress[1] = dataInputStream.readByte();
         progress[2] = dataInputStream.readByte();
       progress[3] = dataInputStream.readByte();
       tierIndex[0] = dataInputStream.readByte();
     tierIndex[1] = dataInputStream.readByte();
      tierIndex[2] = dataInputStream.readByte();
      tierIndex[3] = dataInputStream.readByte();
      totalProgress=dataInputStream.readInt();
       System.out.println("read db");
        // railIndex becomes the index of the first zero flag. With flags {1,1,0,...} it becomes 2;
        // if no flag is zero it keeps its old value.
        for (int i = 0; i < game.railLocked .length; i++) {
              if(game.railLocked[i]==0){
                  game.railIndex=i;
                  break;
              }
        }
       }
           
            byteArrayInputStream.close();
            dataInputStream.close();
            store.closeRecordStore();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

   /**
    * Adds one unit to row ind and stamps it with the given id and star. On an empty row, the
    * quantity goes from 0 to 1.
    */
   public static void addToSlot(int ind, byte [][]matrix,byte id,byte star) {
         matrix[ind][2]++;//数量加一
         matrix[ind][0]  =id;//物品编号
         matrix[ind][10]=star;//星级 
     
    }
    /**
     * Draws three filled rectangles, each starting one pixel lower and two pixels shorter than the
     * one before, so the earlier colours show as bands at the top and bottom. The text is centred
     * at x + width/2 + 1, 6 pixels below y.
     */
    public static void drawTitledBox (int x, int y, int width, int height, int layer, boolean flag, String text, int color) { 
       
        Renderer.enqueueRectFlag((byte)1, x, y, width, height, true, 20, 6881280, layer);
        Renderer.enqueueRectFlag((byte)1, x, y + 1, width, height - 2, true, 20, 16739328, layer);
        Renderer.enqueueRectFlag((byte)1, x, y + 2, width, height - 4, true, 20, 16771230, layer);
        Renderer.enqueueText((byte)4, text,x + width/2 + 1, y + 6, 17, color, layer);
    }
    /**
     * Shows a one-line message: types 0 to 2 name the item with id value, and types 5 and 6 show
     * value as a number. Type 3 or any unlisted type passes a null message to drawMenuBox.
     */
    public void drawNotice( int x, int y, int value, int type) {
        String msg = null;
        switch (type) {
            case 0: msg = "已装备" + itemNames[value];
                break;
            case 1: msg = "已舍弃" + itemNames[value];
                break;
            case 2: msg = "已分解" + itemNames[value];
               break;
            case 4: msg = "任务完成";
               break;
           case 5: msg="得到经验"+value;
           break;
           case 6: msg="得到金钱"+value;
           break;
            default: 
                    break;
      }
        GameCanvas.drawMenuBox(MapRenderer.scrollX, MapRenderer.scrollY+50, 240, 26, new String[] { msg   }, 20);
    }
   
   
    /**
     * Places menu entries 0 to 10 at fixed offsets from the scroll position, then poses the
     * preview player in mode 0 at (n+72, n2+132).
     */
    public void drawMainMenu(int n, int n2) {
        int[][]saveOverlays= { { 0, 0, 61, 5 }, { 0, 6, 61, 5 }, { 0, 12, 100, 5 }} ;
        
        this.drawMenuItem( n + 72, n2 + 70,  0);
        this.drawMenuItem( n + 175, n2 + 110,  1);
        this.drawMenuItem( n + 175, n2 + 110 + 22,  2);

        this.drawMenuItem( n + 113, n2 + 163,  3);
        this.drawMenuItem( n + 100, n2 + 197, 6);
        this.drawMenuItem( n + 100, n2 + 222, 7);
        this.drawMenuItem(  n + 100, n2 + 247, 4);                            
        this.drawMenuItem( n + 188, n2 + 197, 8);
        this.drawMenuItem( n + 188, n2 + 222, 9);
        this.drawMenuItem( n + 188, n2 + 247,5);
        this.drawMenuItem( n + 135, n2 + 269,  10);
    	    this.setCursor(  n + 72, n2 + 110 + 22,   0) ;
          
    }
    

    public void drawMenuItem(   int n,int n2,int ind) {
        switch(ind){
            
        }
        
      
    }

   
    /**
     * Two key pairs step menuState[1] forward or back within 0 to 2 and show the matching kind
     * from menuMap; -7 leaves to state 7 and clears every cursor.
     */
    public void handleMenuInput(int n) {
        switch (n) {
            case -4:
            case 54:
                // Cycles menuState[1] through 0..2, so only the first three menuMap entries are
                // reachable. Resetting animFrame restarts the player for the new kind.
                menuState[1]=(menuState[1]+1)>2?0:menuState[1]+1;
             player.kind=(short)menuMap[menuState[1]]; 
              player.animFrame=0;
                break;
            case 52:
            case -3:
                 
                 menuState[1]=(menuState[1]-1)<0?2:menuState[1]-1;
           
                 player.kind=(short)menuMap[menuState[1]];
                 player.animFrame=0;
                break;
           case -7:      
                 GameCanvas.setState((byte) 7);
             for(int i=0;i<menuState.length;i++)   menuState[i]=0;
                 break;
           default:
            break;
        }
    }
      /**
       * Shows the formation at menuState[12] by name and wraps its effect text within 150 pixels
       * below it.
       */
      public void drawFormationMenu(int n, int n2) {
        this. drawGrid(  n + 153, n2+ 18,  1);
        this. drawFlag( n + 50, n2+ 128,  true);
        this. drawFlag( n + 190, n2+ 128,  false);
// The name and effect arrays line up by index, so a new formation needs an entry in both arrays
// and a larger wrap bound in handleFormationInput.
String[] arrstring6 = new String[]{   "三星阵", "魔法阵","巨熊阵","星耀阵","光之守护阵"
       };
        String[]arrstring7=new String[]{   "所有人防御力增加10%", "所有人的魔法攻击增加15%","所有人攻击力增加20%","所有怪打败怪物获得的金钱增加5%","所有人属性增加10%"
       };
        
    
       
       Renderer.enqueueText((byte) 4, arrstring6[menuState[12]] , n+120, n2+ 180+22, 17, 12596935, 20);
         Renderer.enqueueWrappedText( n + 45,  n2 +200+22 ,  arrstring7[menuState[12]], 150);     
    }
     public void drawGrid(int n,int n2, int ix2) {
     byte[][] cordRows = new byte[][]{ { 0, 0, 18, 14 }, { 19, 0, 14, 18 }, { 34, 0, 14, 18 } };
        
     }
     public void drawFlag(int n,int n2,boolean rev){
     
     }
     public void onClose(int n,int n2) {}

    /**
     * Steps menuState[12] through 0 to 4, one value per formation in drawFormationMenu; 48 or -7
     * leave to state 7 and clear every cursor.
     */
    public void handleFormationInput(int n) {
    switch (n) {
             case 54:    
             case -4:
               
                 menuState[12]=(menuState[12]+1)>4?0:menuState[12]+1;
                break;
         case 52:
             case -3:
                  
                 menuState[12]=(menuState[12]-1)<0?4:menuState[12]-1;
         
                break;
            case 48:    
            case -7:
                 GameCanvas.setState((byte) 7);
             for(int i=0;i<menuState.length;i++)   menuState[i]=0;
                 break;           
           default:
            break;
        }
    }
}
